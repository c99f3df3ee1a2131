package raltania.com.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.raltania.adapter.CalendarAdapter;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;
import java.time.LocalDate;

@Config(shadows = CalendarTest.PlainViewAnimator.class)
public class CalendarTest extends AppTestBase {

	/** Lets the platform's ViewAnimator run (Robolectric's own shadow never wraps the displayed child). */
	@Implements(ViewAnimator.class)
	public static class PlainViewAnimator extends ShadowViewGroup {
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private MainActivity calendar() {
		login("13800000001", "123456");
		MainActivity m = start(MainActivity.class);
		waitFor(() -> grid(m) != null && grid(m).getAdapter().getCount() > 0 && ((CalendarAdapter) grid(m).getAdapter()).getBaselist().size() > 0);
		return m;
	}

	private static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static GridView grid(Activity a) {
		ViewFlipper f = (ViewFlipper) a.findViewById(R.id.flipper);
		return f == null || f.getChildCount() == 0 ? null : (GridView) f.getChildAt(0);
	}

	/** A finger tap on a grid cell, as the list view sees it. */
	private static void tap(View v) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		View root = v.getRootView();
		long t = SystemClock.uptimeMillis();
		float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static View cell(GridView g, int day) {
		CalendarAdapter c = (CalendarAdapter) g.getAdapter();
		return g.getChildAt(c.getStartPositon() - 7 + day - 1 - g.getFirstVisiblePosition());
	}

	@Test
	public void job8_monthGridShowsPortfolioDaysAndMovesBetweenMonths() {
		MainActivity m = calendar();
		LocalDate now = LocalDate.now();
		assertEquals(now.getYear() + "年" + now.getMonthValue() + "月\t", text(m, R.id.currentMonth));
		frame();
		GridView g = grid(m);
		System.out.println("DBG "+g.getChildCount()+" "+g.getHeight()+" "+g.getWidth()+" first="+g.getFirstVisiblePosition()+" flipH="+m.findViewById(R.id.flipper).getHeight()+" vis="+g.getVisibility()+" req="+g.isLayoutRequested()+" n="+((ViewFlipper)m.findViewById(R.id.flipper)).getChildCount()+" att="+g.isAttachedToWindow()+" rootreq="+g.getRootView().isLayoutRequested());
		View today = cell(g, now.getDayOfMonth());
		assertEquals(String.valueOf(now.getDayOfMonth()), ((TextView) today.findViewById(R.id.daytxt)).getText().toString());
		click(m, R.id.calendar_right);
		LocalDate next = now.plusMonths(1);
		assertEquals(next.getYear() + "年" + next.getMonthValue() + "月\t", text(m, R.id.currentMonth));
		click(m, R.id.calendar_left);
		click(m, R.id.calendar_left);
		LocalDate prev = now.minusMonths(1);
		assertEquals(prev.getYear() + "年" + prev.getMonthValue() + "月\t", text(m, R.id.currentMonth));
	}
}
