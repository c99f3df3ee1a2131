// Stand-in for the line chart library's (repackaged MPAndroidChart) x axis: labels and axis line settings.
package com.github.components;

import android.graphics.Color;

public class XAxis {
    public enum XAxisPosition { TOP, BOTTOM_INSIDE }

    public boolean enabled = true, drawLabels = true, drawAxisLine = true, avoidFirstLastClipping;
    public float textSize = 10f;
    public int textColor = Color.BLACK, axisLineColor = Color.GRAY, spaceBetweenLabels = 4;
    public XAxisPosition position = XAxisPosition.TOP;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    /**
     * The size is stored as given; MPAndroidChart clamps it to 6–24 and converts it from dp to
     * pixels.
     */
    public void setTextSize(float size) { textSize = size; }
    public void setTextColor(int color) { textColor = color; }
    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }
    public void setAxisLineColor(int color) { axisLineColor = color; }
    public void setAvoidFirstLastClipping(boolean enabled) { avoidFirstLastClipping = enabled; }
    public void setSpaceBetweenLabels(int characters) { spaceBetweenLabels = characters; }
    public void setPosition(XAxisPosition pos) { position = pos; }
    public void setDrawLabels(boolean enabled) { drawLabels = enabled; }
}
