// Stand-in for the line chart library's (repackaged MPAndroidChart) line data set.
package com.github.data;

import android.graphics.Color;

import com.github.components.YAxis;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    private int circleColor = Color.rgb(140, 234, 255);
    private float lineWidth = 1f, circleSize = 4f;
    private boolean circleHole = true;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    /**
     * Ignored here; MPAndroidChart records which axis the set is drawn against.
     */
    public void setAxisDependency(YAxis.AxisDependency dependency) { }
    public void setCircleColor(int color) { circleColor = color; }
    public int getCircleColor() { return circleColor; }
    public void setLineWidth(float width) { lineWidth = width; }
    public float getLineWidth() { return lineWidth; }
    public void setCircleSize(float size) { circleSize = size; }
    public float getCircleSize() { return circleSize; }
    public void setDrawCircleHole(boolean enabled) { circleHole = enabled; }
    public boolean isDrawCircleHoleEnabled() { return circleHole; }
}
