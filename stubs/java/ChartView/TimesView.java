// Stand-in for the copied-in stock chart library's intraday (time trend) view.
package ChartView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import ChartEntity.TimesEntity;

public class TimesView extends View {
    private static final int MINUTES = 240;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<TimesEntity> times;
    private double high, low;

    public TimesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimesList(ArrayList<TimesEntity> times, Double high, Double low) {
        this.times = times;
        this.high = high;
        this.low = low;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, w - 1, h - 1, paint);
        canvas.drawLine(0, h / 2, w, h / 2, paint);
        if (times == null || times.isEmpty()) return;
        // The step assumes at least 240 points across the width, so a shorter list fills only part
        // of it; the stub draws no axes or average line.
        float step = w / (Math.max(MINUTES, times.size()) - 1);
        double range = high - low;
        Path path = new Path();
        for (int i = 0; i < times.size(); i++) {
            double p = times.get(i).getPrice();
            float y = range == 0 ? h / 2 : (float) (h - (p - low) / range * h);
            if (i == 0) path.moveTo(0, y); else path.lineTo(i * step, y);
        }
        paint.setColor(Color.rgb(26, 118, 204));
        paint.setStrokeWidth(2);
        canvas.drawPath(path, paint);
    }
}
