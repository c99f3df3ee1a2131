// Stand-in for the copied-in stock chart library's candlestick (K-line) view.
package ChartView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import ChartEntity.OHLCEntity;

public class KChartsView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<OHLCEntity> data;

    public KChartsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOHLCData(ArrayList<OHLCEntity> data) {
        this.data = data;
        invalidate();
    }

    /**
     * This stub draws only a frame and plain candles scaled from the lowest low to the highest
     * high, with no axes, moving averages or volume bars.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, w - 1, h - 1, paint);
        if (data == null || data.isEmpty()) return;
        int n = data.size();
        double max = -Double.MAX_VALUE, min = Double.MAX_VALUE;
        for (OHLCEntity e : data) {
            max = Math.max(max, e.getHigh());
            min = Math.min(min, e.getLow());
        }
        double range = max - min;
        // oldest bar on the left whatever order the feed gives
        boolean newestFirst = n > 1 && data.get(0).getDate().compareTo(data.get(n - 1).getDate()) > 0;
        float slot = w / n;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < n; i++) {
            OHLCEntity e = data.get(i);
            float x = (newestFirst ? n - 1 - i : i) * slot;
            float cx = x + slot / 2;
            float yHigh = y(e.getHigh(), min, range, h), yLow = y(e.getLow(), min, range, h);
            float yOpen = y(e.getOpen(), min, range, h), yClose = y(e.getClose(), min, range, h);
            paint.setColor(e.getClose() >= e.getOpen() ? Color.rgb(220, 86, 86) : Color.rgb(38, 166, 91));
            canvas.drawLine(cx, yHigh, cx, yLow, paint);
            float top = Math.min(yOpen, yClose), bottom = Math.max(Math.max(yOpen, yClose), top + 1);
            canvas.drawRect(x + slot * 0.15f, top, x + slot * 0.85f, bottom, paint);
        }
    }

    private static float y(double v, double min, double range, float h) {
        return range == 0 ? h / 2 : (float) (h - (v - min) / range * h);
    }
}
