// Stand-in for the line chart library's (repackaged MPAndroidChart) value selection listener.
package com.github.listener;

import com.github.data.Entry;
import com.github.utils.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, int dataSetIndex, Highlight h);
    void onNothingSelected();
}
