/*
 * Drives the collected-portfolios tab of MainActivity against the stub server and checks its rows,
 * sort buttons, filter, paging and removal. Each test seeds "zuhe_collects" rows through
 * collectAt, opens the tab with collect(), then reads the visible rows back through rows() and
 * rates(), which parse the list's child views. Expected dates come from published(), which
 * rebuilds a portfolio's date from its seeded "day" offset. Touch input is synthesised by
 * gesture() and sent through the window's root view, so the list reacts as it would to a real
 * finger. The last test keeps the ActivityController so it can destroy the screen while a request
 * is still held.
 */
package raltania.com.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static raltania.com.myapplication.CalendarTest.frame;
import static raltania.com.myapplication.CalendarTest.frames;
import static raltania.com.myapplication.CalendarTest.lastDay;
import static raltania.com.myapplication.CalendarTest.popup;
import static raltania.com.myapplication.CalendarTest.tap;
import static raltania.com.myapplication.CalendarTest.text;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;

public class CollectTest extends AppTestBase {

	/**
	 * Logs in as the seeded user and opens MainActivity with "cuttid" "1", which shows the collect
	 * tab. It returns only once the list has an adapter and a frame has been drawn, so callers can
	 * read child views straight away.
	 */
	private MainActivity collect() {
		login("13800000001", "123456");
		MainActivity m = start(MainActivity.class, new Intent().putExtra("cuttid", "1"));
		waitFor(() -> list(m).getAdapter() != null);
		frame();
		return m;
	}

	private static ListView list(MainActivity m) {
		return (ListView) m.findViewById(R.id.collectlist);
	}

	private static String title(MainActivity m) {
		return text(m.findViewById(R.id.titlebarrel), R.id.titletxt);
	}

	/** The rows on screen, top to bottom, each as its portfolio's publication date, once the list has loaded. */
	private static List<String> rows(MainActivity m) {
		// A showing dialog means a load is still in flight, so null is returned and waits that
		// test for non-null keep polling instead of reading a half-filled list.
		if (ShadowDialog.getLatestDialog().isShowing()) {
			return null;
		}
		frames(list(m));
		List<String> out = new ArrayList<String>();
		ListView l = list(m);
		for (int i = 0; i < l.getChildCount(); i++) {
			// Only data rows carry a titletxt view, so the two extra rows around the data are
			// skipped here.
			if (l.getChildAt(i).findViewById(R.id.titletxt) != null) {
				// Drops the first five characters of the title so that only the date is left,
				// which can then be compared with published().
				out.add(text(l.getChildAt(i), R.id.titletxt).substring(5));
			}
		}
		return out;
	}

	private static List<Double> rates(MainActivity m) {
		List<Double> out = new ArrayList<Double>();
		ListView l = list(m);
		for (int i = 0; i < l.getChildCount(); i++) {
			if (l.getChildAt(i).findViewById(R.id.ratetxt) != null) {
				// The rate text carries a trailing percent sign, so "12.5%" becomes 12.5.
				out.add(Double.valueOf(text(l.getChildAt(i), R.id.ratetxt).replace("%", "")));
			}
		}
		return out;
	}

	private String published(String id) {
		return published(server, id);
	}

	/** Publication date of a seeded portfolio: its "day" column counts trading days back from the latest. */
	static String published(StubServer server, String id) {
		// Worked example: with a "day" of -3 and lastDay() a Monday, the first step goes to Sunday
		// and the inner loop carries on to Friday, then Thursday, then Wednesday, which is
		// returned. A "day" of zero or more returns lastDay() unchanged.
		LocalDate d = lastDay();
		for (int k = Integer.parseInt(server.store.byId("zuhe", id).optString("day")); k < 0; k++) {
			do {
				d = d.minusDays(1);
			} while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY);
		}
		return d.toString();
	}

	private void collectAt(String zuhe, String date) throws Exception {
		server.store.insert("zuhe_collects", new JSONObject().put("user", "1").put("zuhe", zuhe).put("date", date));
	}

	private void waitRows(MainActivity m, int n) {
		// The adapter holds the n data rows plus two extra rows, so a count of n + 2 means the
		// list holds exactly n data rows.
		waitFor(() -> rows(m) != null && list(m).getAdapter().getCount() == n + 2);
	}

	/** A finger drag by dy on a view, held a while before lifting. */
	static void drag(View v, float dy, long hold) {
		gesture(v, dy, hold);
		frame();
	}

	/**
	 * Pulls a list down to reload it: the first pull after a new list only stops the indicator.
	 * Returns as the reload starts, before the next frame.
	 */
	static void pullToRefresh(ListView l) {
		drag(l, 400, 100);
		gesture(l, 400, 100);
	}

	private static void gesture(View v, float dy, long hold) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// The finger goes down at the view's horizontal centre, a third of the way from its top,
		// so the drag starts inside the list's content.
		float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 3f;
		long t = SystemClock.uptimeMillis();
		View root = v.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 20 ms apart, each adding a tenth of dy; with dy 400 the finger reaches 40, 80
		// and so on up to 400 px below its start.
		for (int k = 1; k <= 10; k++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, MotionEvent.ACTION_MOVE, x, y + dy * k / 10, 0));
		}
		// Idling the main looper for hold ms before the up event is what makes the drag count as
		// held rather than flung.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
		// The up time is 300 ms plus hold after the down, so it always falls after the last move
		// at 200 ms.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 + hold, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	@Test
	public void collectedPortfoliosFilteredSortedAndOpened() throws Exception {
		// The early collect date puts 7 after the seeded collects in the default order, as the
		// first row assertion expects.
		collectAt("7", "2020-01-01T09:00:00");
		MainActivity m = collect();
		String z4 = published("4"), z7 = published("7"), z61 = published("61");
		assertEquals("全部", title(m));
		assertEquals(Arrays.asList(z4, z61, z7), rows(m));
		View first = list(m).getChildAt(1);
		assertTrue(text(first, R.id.datetxt).startsWith("持有日期" + z4.replace("-", ".")));
		// The collect time shown on the first row is its publication date, with dots, followed by
		// a fixed 15:30.
		assertEquals("收藏时间" + z4.replace("-", ".") + " 15:30", text(first, R.id.coltimetxt));
		assertTrue(text(first, R.id.myprosstxt).endsWith("天/10天"));
		click(m, R.id.releasetime);
		// Sorting by release time swaps 7 ahead of 61.
		waitFor(() -> Arrays.asList(z4, z7, z61).equals(rows(m)));
		click(m, R.id.earningsrel);
		waitRows(m, 3);
		List<Double> r = rates(m);
		// The earnings sort must give non-increasing rates from top to bottom.
		assertTrue(r.get(0) >= r.get(1) && r.get(1) >= r.get(2));
		click(m, R.id.titletxt);
		// The title toggle switches to the filtered view, which keeps only two of the three
		// portfolios.
		waitRows(m, 2);
		assertEquals("正在进行", title(m));
		assertTrue(rows(m).containsAll(Arrays.asList(z4, z7)));
		tap(list(m).getChildAt(1).findViewById(R.id.datetxt));
		Intent i = nextStarted(m);
		assertEquals(Calendar_TakeAll_Detail.class.getName(), i.getComponent().getClassName());
		// The test does not fix the row order under this filter, so the expected id is read from
		// whichever portfolio sits in the first row.
		assertEquals(rows(m).get(0).equals(z4) ? "4" : "7", i.getStringExtra("zuheid"));
		assertEquals("1", i.getStringExtra("type"));
		// With the table emptied, toggling the filter again reloads from the server and must end
		// with no data rows.
		server.store.table("zuhe_collects").clear();
		click(m, R.id.titletxt);
		waitFor(() -> Arrays.asList().equals(rows(m)));
	}

	@Test
	public void pullDownRefreshesAndPullUpLoadsTheNextPage() throws Exception {
		// Five collects share an early date, so the collect added later with a later date sorts
		// above all of them.
		for (String z : new String[] {"10", "13", "16", "19", "22"}) {
			collectAt(z, "2020-01-01T09:00:00");
		}
		MainActivity m = collect();
		waitRows(m, 5);
		// Inserted after the list has loaded, so only a real reload can show it.
		collectAt("25", "2030-01-01T09:00:00");
		String z25 = published("25");
		// The first pull after a new list only stops the indicator, so the new portfolio must
		// still be missing.
		drag(list(m), 400, 100);
		waitRows(m, 5);
		assertTrue(!rows(m).contains(z25));
		drag(list(m), 400, 100);
		waitFor(() -> {
			List<String> r = rows(m);
			return r != null && !r.isEmpty() && z25.equals(r.get(0));
		});
		// Two long upward drags reach the bottom of the list and load the next page.
		drag(list(m), -800, 0);
		drag(list(m), -800, 0);
		// Eight data rows: the five on page one plus those fetched for page two.
		waitRows(m, 8);
		// Coming back from a portfolio reloads from page 1.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(m);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(m);
		waitRows(m, 5);
		server.store.table("zuhe_collects").clear();
		pullToRefresh(list(m));
		// Right as the reload starts, the list is already down to its two extra rows, before any
		// reply comes back.
		assertEquals(2, list(m).getCount());
		waitFor(() -> Arrays.asList().equals(rows(m)));
	}

	@Test
	public void longPressRemovesACollectedPortfolio() {
		MainActivity m = collect();
		View row = list(m).getChildAt(1);
		long t = SystemClock.uptimeMillis();
		int[] xy = new int[2];
		row.getLocationInWindow(xy);
		View root = row.getRootView();
		// A press held 1000 ms without moving counts as a long press on the first data row, which
		// opens the removal popup.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0] + 10, xy[1] + 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, xy[0] + 10, xy[1] + 10, 0));
		popup().getContentView().findViewById(R.id.removebtn).performClick();
		// Removing the first row is applied to the list at once, leaving only 61, before the
		// server's reply toast arrives.
		assertEquals(Arrays.asList(published("61")), rows(m));
		waitForToast("删除成功");
		assertNull(server.store.find("zuhe_collects", "zuhe", "4"));
		// Un-collecting the last one in its detail screen empties the tab on return.
		tap(list(m).getChildAt(1).findViewById(R.id.datetxt));
		Calendar_TakeAll_Detail d = start(Calendar_TakeAll_Detail.class, nextStarted(m));
		// Ten rendered children show that the detail screen has finished loading before its star
		// is used.
		waitFor(() -> ((ViewGroup) d.findViewById(R.id.listdetail)).getChildCount() == 10);
		click(d, R.id.staricon);
		waitForToast("已取消收藏");
		// Pausing and resuming MainActivity stands for returning from the detail screen, which
		// reloads the tab.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(m);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(m);
		waitFor(() -> Arrays.asList().equals(rows(m)));
	}

	@Test
	public void aReplyThatComesAfterLeavingIsDropped() throws Exception {
		login("13800000001", "123456");
		// The controller is kept so the activity can be paused, stopped and destroyed by hand
		// while a request is still held.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class).putExtra("cuttid", "1")).setup();
		waitFor(() -> list(c.get()).getAdapter() != null);
		// The fragment is looked up before the activity is destroyed, since its handler is checked
		// afterwards.
		Fragment2_Collect f = (Fragment2_Collect) c.get().getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_collect));
		// The server holds the list until the screen is gone, then answers "failed".
		CountDownLatch asked = new CountDownLatch(1), gone = new CountDownLatch(1);
		// asked tells the test that the request has reached the server; gone blocks the reply
		// until the screen has been torn down.
		server.route("CollectList/", r -> {
			asked.countDown();
			gone.await();
			return null;
		});
		click(c.get(), R.id.releasetime);
		waitFor(() -> asked.getCount() == 0);
		// Destroyed only after the request is known to be waiting, so the reply always arrives
		// after the screen is gone.
		c.pause().stop().destroy();
		gone.countDown();
		// Waits for the handler to take the one late reply, which the test name says must be
		// dropped.
		awaitReply(f.colListHandler, 1);
	}
}
