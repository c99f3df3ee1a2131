// Stand-in for the line chart library's (repackaged MPAndroidChart) data set base.
package com.github.data;

import android.graphics.Color;

import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> yVals;
    private boolean drawValues = true;
    private int color = Color.rgb(140, 234, 255);

    /**
     * The label is dropped here; MPAndroidChart keeps it for the legend.
     */
    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals;
    }

    public List<T> getYVals() { return yVals; }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    public boolean isDrawValuesEnabled() { return drawValues; }
    public void setColor(int color) { this.color = color; }
    public int getColor() { return color; }
}
