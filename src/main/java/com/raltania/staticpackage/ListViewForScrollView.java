/*
 * Replaces the parent's height limit with a huge AT_MOST limit, so the ListView measures every row
 * and takes their full height.
 */
package com.raltania.staticpackage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView to be placed inside a ScrollView: it measures all its rows, so it is as tall as its
 * content and does not scroll by itself.
 */
public class ListViewForScrollView extends ListView {

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift keeps the size inside the 30 bits MeasureSpec leaves after its two mode bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
