// Stand-in for the line chart library's (repackaged MPAndroidChart) line chart data.
package com.github.data;

import android.graphics.Color;

import java.util.List;

public class LineData {
    private final List<String> xVals;
    private final List<LineDataSet> dataSets;
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 9f;

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() { return xVals; }
    public List<LineDataSet> getDataSets() { return dataSets; }
    /**
     * The color is kept here only; MPAndroidChart's setValueTextColor passes it to each data set.
     */
    public void setValueTextColor(int color) { valueTextColor = color; }
    public int getValueTextColor() { return valueTextColor; }
    public void setValueTextSize(float size) { valueTextSize = size; }
    public float getValueTextSize() { return valueTextSize; }
}
