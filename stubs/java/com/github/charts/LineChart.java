// Stand-in for the line chart library's (repackaged MPAndroidChart) LineChart: a display-only chart of the data sets' lines.
package com.github.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.components.Legend;
import com.github.components.XAxis;
import com.github.components.YAxis;
import com.github.data.Entry;
import com.github.data.LineData;
import com.github.data.LineDataSet;
import com.github.listener.OnChartValueSelectedListener;

import java.text.DecimalFormat;
import java.util.List;

public class LineChart extends ViewGroup {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    /**
     * The Y axes are kept only for their setters, and onDraw reads neither, so no Y labels, axis
     * lines or grid lines appear, unlike MPAndroidChart, which draws both axes by default.
     */
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private LineData data;
    private String description = "", noDataDescription = "";
    private boolean drawGridBackground = true, drawBorders;
    private float phase = 1f;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
    }

    // display only: no touch, drag, scale or highlight
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { }
    public void setTouchEnabled(boolean enabled) { }
    public void setDragDecelerationFrictionCoef(float coef) { }
    public void setDragEnabled(boolean enabled) { }
    public void setHighlightPerDragEnabled(boolean enabled) { }
    public void setScaleEnabled(boolean enabled) { }
    public void setDoubleTapToZoomEnabled(boolean enabled) { }
    public void setPinchZoom(boolean enabled) { }
    public void setHighlightEnabled(boolean enabled) { }

    public void setDescription(String desc) { description = desc; }
    public void setNoDataTextDescription(String desc) { noDataDescription = desc; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    public void setDrawBorders(boolean enabled) { drawBorders = enabled; }
    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public LineData getData() { return data; }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void animateX(int durationMillis) {
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(durationMillis);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        a.start();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) { }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        paint.setTextAlign(Paint.Align.CENTER);
        if (data == null) {
            paint.setColor(Color.GRAY);
            paint.setTextSize(12 * density);
            // Only the description is drawn when there is no data, whereas MPAndroidChart draws
            // its no-data text in the centre with this description beneath it.
            canvas.drawText(noDataDescription, w / 2, h / 2, paint);
            return;
        }
        // The Y range runs from the plain data minimum to the maximum, without the top and bottom
        // spacing MPAndroidChart adds, so the highest and lowest points sit on the plot's upper
        // and lower edges.
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE, pad = 0;
        int count = data.getXVals().size();
        for (LineDataSet set : data.getDataSets()) {
            pad = Math.max(pad, set.getCircleSize() * density);
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
                count = Math.max(count, e.getXIndex() + 1);
            }
        }
        pad += data.getValueTextSize() * density + 2;
        boolean labels = xAxis.enabled && xAxis.drawLabels;
        boolean top = xAxis.position == XAxis.XAxisPosition.TOP;
        float labelH = labels ? xAxis.textSize * density * 1.5f : 0;
        float left = pad, right = w - pad, upper = pad + (top ? labelH : 0), lower = h - pad - (top ? 0 : labelH);
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, upper, right, lower, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        if (drawBorders) {
            paint.setColor(Color.BLACK);
            canvas.drawRect(left, upper, right, lower, paint);
        }
        if (xAxis.enabled && xAxis.drawAxisLine) {
            paint.setColor(xAxis.axisLineColor);
            float y = top ? upper : lower;
            canvas.drawLine(left, y, right, y, paint);
        }
        float stepX = count > 1 ? (right - left) / (count - 1) : 0, range = max - min;
        if (labels) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(xAxis.textColor);
            paint.setTextSize(xAxis.textSize * density);
            List<String> xVals = data.getXVals();
            float widest = 0;
            for (String s : xVals) widest = Math.max(widest, paint.measureText(s));
            float need = widest + xAxis.spaceBetweenLabels * paint.measureText("h");
            int every = stepX > 0 ? Math.max(1, (int) Math.ceil(need / stepX)) : 1;
            float y = top ? upper - labelH / 3 : lower + labelH * 0.8f;
            for (int i = 0; i < xVals.size(); i += every) {
                float x = count > 1 ? left + i * stepX : w / 2, half = paint.measureText(xVals.get(i)) / 2;
                if (xAxis.avoidFirstLastClipping) x = Math.max(half, Math.min(w - half, x));
                canvas.drawText(xVals.get(i), x, y, paint);
            }
        }
        DecimalFormat format = new DecimalFormat("###,###,##0.0");
        int shown = (int) Math.floor(phase * (count - 1)) + 1;
        for (LineDataSet set : data.getDataSets()) {
            float lastX = 0, lastY = 0, r = set.getCircleSize() * density;
            boolean first = true;
            for (Entry e : set.getYVals()) {
                if (e.getXIndex() >= shown) continue;
                float x = count > 1 ? left + e.getXIndex() * stepX : w / 2;
                float y = range == 0 ? (upper + lower) / 2 : lower - (e.getVal() - min) / range * (lower - upper);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(set.getColor());
                paint.setStrokeWidth(set.getLineWidth() * density);
                if (!first) canvas.drawLine(lastX, lastY, x, y, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, r, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, r / 2, paint);
                }
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(data.getValueTextColor());
                    paint.setTextSize(data.getValueTextSize() * density);
                    canvas.drawText(format.format(e.getVal()), x, y - r - 2, paint);
                }
                lastX = x;
                lastY = y;
                first = false;
            }
        }
        if (description.length() > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setTextSize(9 * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, w - 4, h - 4, paint);
        }
    }
}
