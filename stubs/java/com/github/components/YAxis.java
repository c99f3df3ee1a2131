// Stand-in for the line chart library's (repackaged MPAndroidChart) y axis; this chart draws no y axis.
package com.github.components;

public class YAxis {
    public enum YAxisLabelPosition { INSIDE_CHART }
    public enum AxisDependency { LEFT }

    /**
     * These setters ignore their arguments, unlike MPAndroidChart, which stores them.
     */
    public void setEnabled(boolean enabled) { }
    public void setLabelCount(int count) { }
    public void setDrawLabels(boolean enabled) { }
    public void setDrawAxisLine(boolean enabled) { }
    public void setPosition(YAxisLabelPosition pos) { }
    public void setDrawTopYLabelEntry(boolean enabled) { }
}
