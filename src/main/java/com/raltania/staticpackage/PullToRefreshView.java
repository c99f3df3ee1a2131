/*
 * Watches vertical drags over its content and treats a drag that starts where the content cannot
 * scroll any further as a pull. onInterceptTouchEvent leaves the touch to the content until
 * startPull sees such a drag, and then onTouchEvent takes over. It updates the status text while
 * moving and, on a release past pullDistance, marks that end busy and calls its listener. No new
 * pull starts while either end is busy.
 */
package com.raltania.staticpackage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical LinearLayout around scrolling content. Pulling down at the top of the content calls the
 * header listener, pulling up at its end calls the footer listener; a status line shows above or
 * below the content until the matching *RefreshComplete. Give the content layout_weight 1 so the
 * footer line has room.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private final TextView header, footer;
	private final int touchSlop, pullDistance;
	private String lastUpdated = "";
	private float downY;
	/** 1 while pulling down, -1 while pulling up, 0 otherwise. */
	private int pull;
	private boolean headerBusy, footerBusy;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels; at density 2 a pull must pass 120 pixels to trigger.
		pullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = statusLine(context);
		footer = statusLine(context);
	}

	private static TextView statusLine(Context context) {
		TextView t = new TextView(context);
		t.setGravity(Gravity.CENTER);
		t.setPadding(0, 16, 0, 16);
		t.setVisibility(GONE);
		return t;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added after inflation, so the status lines sit before and after the children from the
		// layout file.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		headerListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		footerListener = l;
	}

	public void setLastUpdated(String text) {
		lastUpdated = text == null ? "" : text;
	}

	public void onHeaderRefreshComplete() {
		headerBusy = false;
		header.setVisibility(GONE);
	}

	public void onHeaderRefreshComplete(String lastUpdated) {
		setLastUpdated(lastUpdated);
		onHeaderRefreshComplete();
	}

	public void onFooterRefreshComplete() {
		footerBusy = false;
		footer.setVisibility(GONE);
	}

	private static boolean canScroll(View v, int direction) {
		// A view counts as scrollable if it or any descendant can still scroll that way, so a list
		// wrapped in another layout is still found.
		if (v.canScrollVertically(direction)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (canScroll(g.getChildAt(i), direction)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether a move of dy starts a pull: the content can scroll no further that way. */
	private boolean startPull(float dy) {
		if (pull != 0 || headerBusy || footerBusy) {
			// A pull, once started, is kept for the rest of the gesture.
			return pull != 0;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v == header || v == footer) {
				continue;
			}
			// Only the first content child is checked. A pull needs the matching listener, so the
			// listener called on release is never null.
			if (dy > touchSlop && headerListener != null && !canScroll(v, -1)) {
				pull = 1;
			} else if (dy < -touchSlop && footerListener != null && !canScroll(v, 1)) {
				pull = -1;
			}
			break;
		}
		return pull != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Raw screen y is used so that a status line appearing and shifting this layout does
			// not change dy.
			downY = ev.getRawY();
			pull = 0;
			// false lets the down reach the content, so the content can scroll normally.
			return false;
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && startPull(ev.getRawY() - downY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getRawY() - downY;
		switch (ev.getAction()) {
			// A down arrives here only when no child took it.
			case MotionEvent.ACTION_DOWN:
				downY = ev.getRawY();
				pull = 0;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (startPull(dy)) {
					// Multiplying by pull makes an upward drag positive too: with pull -1 and dy
					// -150 the product is 150.
					boolean far = dy * pull > pullDistance;
					if (pull > 0) {
						show(header, (far ? "松开刷新" : "下拉刷新") + "\n" + lastUpdated);
					} else {
						show(footer, far ? "松开加载更多" : "上拉加载更多");
					}
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int was = pull;
				pull = 0;
				// Only a lift counts as a release; a cancel just hides the lines.
				boolean release = ev.getAction() == MotionEvent.ACTION_UP && dy * was > pullDistance;
				if (was > 0 && release) {
					headerBusy = true;
					show(header, "正在刷新...\n" + lastUpdated);
					headerListener.onHeaderRefresh(this);
				} else if (was < 0 && release) {
					footerBusy = true;
					show(footer, "正在加载...");
					footerListener.onFooterRefresh(this);
				} else {
					// The line of a refresh that is still running stays shown until its complete
					// call.
					if (!headerBusy) {
						header.setVisibility(GONE);
					}
					if (!footerBusy) {
						footer.setVisibility(GONE);
					}
				}
				return true;
		}
		return true;
	}

	private static void show(TextView t, String text) {
		t.setText(text);
		t.setVisibility(VISIBLE);
	}
}
