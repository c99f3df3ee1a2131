// Stand-in for the line chart library's (repackaged MPAndroidChart) legend; this chart draws no legend.
package com.github.components;

public class Legend {
    public void setEnabled(boolean enabled) { }
}
