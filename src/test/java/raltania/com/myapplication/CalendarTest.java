/*
 * Drives the portfolio calendar and the screens it leads to: the month grid, banner pager, date
 * picker, day chart, portfolio detail with its comments, and the stock quote. Each test runs real
 * activities against the seeded server and checks both the views and the server's store. Dates are
 * worked out from today, with lastDay giving the latest weekday, on which the seed publishes. tap
 * and fling send MotionEvents through the root view, while frame and frames advance the looper
 * clock so that posted work and scrolls finish before any assertion. Several tests hold the
 * store's monitor to stall the server and so fix the order in which replies arrive.
 */
package raltania.com.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.github.charts.LineChart;
import com.github.data.Entry;
import com.raltania.adapter.CalendarAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import Timepicker.WheelView;
import cn.sharesdk.framework.ShareSDK;
import stubserver.StubServer;
import urlget.UrlVO;

public class CalendarTest extends AppTestBase {

	/** The latest trading day: the seed publishes portfolios 1-3 on it. */
	static LocalDate lastDay() {
		LocalDate d = LocalDate.now();
		// Steps back over the weekend: a Sunday goes back two days and a Saturday one, both to
		// Friday, while a weekday is returned unchanged; holidays are not considered.
		while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) {
			d = d.minusDays(1);
		}
		return d;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void frame() {
		// Advances the looper clock by 100 ms and runs delayed messages that fall due in that
		// span, which a plain idle() would leave queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private Intent started(Activity a) {
		Intent[] i = new Intent[1];
		// The intent is captured inside the condition because nextStarted hands each one out only
		// once; the one-slot array lets the lambda write it out.
		waitFor(() -> (i[0] = nextStarted(a)) != null);
		return i[0];
	}

	static PopupWindow popup() {
		// Robolectric records the latest popup shown anywhere in the app, so this is whichever
		// popup the last click opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private MainActivity calendar() {
		login("13800000001", "123456");
		MainActivity m = start(MainActivity.class);
		// Logs in first so MainActivity does not send the user to login, then waits until the
		// newest grid's adapter holds a non-empty base list from the server.
		waitFor(() -> grid(m) != null && ((CalendarAdapter) grid(m).getAdapter()).getBaselist().size() > 0);
		frame();
		return m;
	}

	/** The newest month grid. Robolectric's ViewAnimator shadow hides a grid added at index 0 (it does not wrap the displayed child as the platform does), so it is shown here. */
	private static GridView grid(Activity a) {
		ViewFlipper f = (ViewFlipper) a.findViewById(R.id.flipper);
		if (f == null || f.getChildCount() == 0) {
			return null;
		}
		f.setDisplayedChild(f.getChildCount() - 1);
		return (GridView) f.getChildAt(f.getChildCount() - 1);
	}

	private static View cell(Activity a, int day) {
		GridView g = grid(a);
		// The child index is getStartPositon() - 7 + day - 1, so with a start position of 10, day
		// 1 is child 3 and day 15 is child 17.
		return g.getChildAt(((CalendarAdapter) g.getAdapter()).getStartPositon() - 7 + day - 1);
	}

	/** A finger tap on a view (scrolled into sight first), through the window's touch dispatch. */
	static void tap(View v) {
		frames(v);
		// With immediate set to true, requestRectangleOnScreen scrolls any scrolling parent at
		// once, so the view lies inside the window before its location is read.
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		frame();
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// Touch point is the view's centre in window coordinates; e.g. a 100x40 view at (20, 300)
		// is touched at (70, 320).
		float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View root = v.getRootView();
		// A down and then an up 50 ms later at the same point make a tap well short of the
		// long-press timeout; sending them from the root lets parents such as a pager or a list
		// handle the touch as they would on a device.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Half a second of looper time lets click handlers posted on the up event, and any delayed
		// pressed-state work, run before the caller checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Draws a few frames, which also runs the smooth scrolls in progress to their end. */
	static void frames(View v) {
		View root = v.getRootView();
		// One bitmap the size of the root is reused; drawing calls computeScroll on the views, so
		// ten 100 ms frames carry running scrollers forward.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int k = 0; k < 10; k++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			root.draw(canvas);
		}
	}

	private Calendar_AllChart allChart(String date, String isover) {
		login("13800000001", "123456");
		// date and isover are the extras a tapped day sends; the wait below also needs the three
		// portfolio rows in allchartlin, not only the index price.
		Calendar_AllChart c = start(Calendar_AllChart.class, new Intent().putExtra("date", date).putExtra("isover", isover));
		// The index price replaces the layout's "0.00" in the last step of the load chain.
		waitFor(() -> !text(c, R.id.shangindex).equals("0.00") && ((ViewGroup) c.findViewById(R.id.allchartlin)).getChildCount() == 3);
		return c;
	}

	private Calendar_TakeAll_Detail detail(String id, String type) {
		login("13800000001", "123456");
		Calendar_TakeAll_Detail d = start(Calendar_TakeAll_Detail.class, new Intent().putExtra("zuheid", id).putExtra("type", type));
		// Ready once listdetail holds its ten stock rows; frame then lets the layout that follows
		// them settle.
		waitFor(() -> ((ViewGroup) d.findViewById(R.id.listdetail)).getChildCount() == 10);
		frame();
		return d;
	}

	private static String monthTitle(LocalDate d) {
		// Matches the currentMonth label including its trailing tab, with no zero padding: a date
		// in March gives the year, 年, 3, 月 and a tab.
		return d.getYear() + "年" + d.getMonthValue() + "月\t";
	}

	@Test
	public void monthGridShowsPortfolioDaysAndMovesBetweenMonths() {
		MainActivity m = calendar();
		LocalDate now = LocalDate.now(), last = lastDay();
		assertEquals("组合日历", text(m, R.id.base_title));
		assertEquals(monthTitle(now), text(m, R.id.currentMonth));
		assertEquals(String.valueOf(now.getDayOfMonth()), text(cell(m, now.getDayOfMonth()), R.id.daytxt));
		// Only checked when lastDay lies in this month; when a month begins on a weekend, lastDay
		// is still in the previous month.
		if (last.getMonth() == now.getMonth()) {
			assertTrue(text(cell(m, last.getDayOfMonth()), R.id.ratetxt).endsWith("%"));
		}
		// The adapter counts two pages more than there are banners, so the seed's two banners give
		// 4.
		assertEquals(2, ((ViewPager) m.findViewById(R.id.viewpager)).getAdapter().getCount() - 2);
		click(m, R.id.calendar_right);
		frame();
		assertEquals(monthTitle(now.plusMonths(1)), text(m, R.id.currentMonth));
		// The next month has nothing published yet, so day 1's rate cell is empty.
		assertEquals("", text(cell(m, 1), R.id.ratetxt));
		click(m, R.id.calendar_left);
		click(m, R.id.calendar_left);
		assertEquals(monthTitle(now.minusMonths(1)), text(m, R.id.currentMonth));
		click(m, R.id.base_returnbtn);
		assertEquals(monthTitle(now.minusMonths(1)), text(m, R.id.currentMonth));
		// A swipe to the left (negative dx) moves forward one month and a swipe to the right moves
		// back, through the grid's own gesture handling.
		fling(grid(m), -300);
		assertEquals(monthTitle(now), text(m, R.id.currentMonth));
		fling(grid(m), 300);
		assertEquals(monthTitle(now.minusMonths(1)), text(m, R.id.currentMonth));
	}

	/** A quick horizontal swipe by dx across a view. */
	private static void fling(View v, float dx) {
		frame();
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// Starts dx/2 before the centre so the swipe is centred on the view; e.g. dx -300 on a
		// 600-wide view at x 0 runs from 450 to 150.
		float x = xy[0] + v.getWidth() / 2f - dx / 2, y = xy[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View root = v.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Five moves 10 ms apart and an up at 60 ms cover 300 px at about 5 px per ms.
		for (int k = 1; k <= 5; k++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x + dx * k / 5, y, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
		frame();
	}

	@Test
	public void tappingAPublishedDayOpensItsPortfolios() throws Exception {
		LocalDate last = lastDay();
		if (last.getMonth() != LocalDate.now().getMonth()) {
			// The month began on a weekend, so nothing in it is published yet, and the calendar
			// loads the current month only: portfolios 1-3 move to the Monday after instead.
			last = last.plusDays(3);
			for (String id : new String[] {"1", "2", "3"}) {
				// The three seeded portfolios are moved to that Monday by setting their day field
				// to 1 in the store before the calendar loads.
				server.store.byId("zuhe", id).put("day", "1");
			}
		}
		MainActivity m = calendar();
		View day = cell(m, last.getDayOfMonth());
		tap(day);
		Intent i = nextStarted(m);
		assertEquals(Calendar_AllChart.class.getName(), i.getComponent().getClassName());
		assertEquals(last.toString(), i.getStringExtra("date"));
		assertEquals("false", i.getStringExtra("isover"));
		// The cell shows the top rate signed and to two decimals, e.g. a toprate of 1.5 shows as
		// +1.50%, so the cell and the intent must carry the same figure.
		assertEquals(text(day, R.id.ratetxt), String.format("%+.2f%%", Double.valueOf(i.getStringExtra("toprate"))));
	}

	@Test
	public void datePickerJumpsToADay() {
		MainActivity m = calendar();
		LocalDate last = lastDay();
		click(m, R.id.currentMonth);
		View p = popup().getContentView();
		LocalDate now = LocalDate.now();
		assertEquals(now.getYear() + "年" + now.getMonthValue() + "月" + now.getDayOfMonth() + "日", text(p, R.id.timetitleTxt));
		((WheelView) p.findViewById(R.id.year)).setCurrentItem(last.getYear() - 1990);
		((WheelView) p.findViewById(R.id.month)).setCurrentItem(last.getMonthValue() - 1);
		((WheelView) p.findViewById(R.id.day)).setCurrentItem(last.getDayOfMonth() - 1);
		// The wheels are set by index: the year counts from 1990, and month and day count from
		// zero, so the 5th of a month selects day item 4.
		click(p, R.id.finishbtn);
		// Polled for with started rather than read once, as the picker's intent may be sent after
		// the click returns; a picked day arrives with isover true, unlike a tapped one.
		Intent i = started(m);
		assertEquals(Calendar_AllChart.class.getName(), i.getComponent().getClassName());
		assertEquals(last.toString(), i.getStringExtra("date"));
		assertEquals("true", i.getStringExtra("isover"));
	}

	/**
	 * Overload for a popup's content view, which sits in its own window, so Activity.findViewById
	 * would not find it.
	 */
	private static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	@Test
	public void bannersOpenTheirPage() throws Exception {
		// A third banner with style 2 and an outside link is stored before the calendar loads, so
		// the pager includes it as item 3.
		server.store.insert("banners", new JSONObject().put("style", "2").put("link", "https://example.org/news")
				.put("img", "banner/2.jpg").put("title", "外部"));
		MainActivity m = calendar();
		ViewPager pager = (ViewPager) m.findViewById(R.id.viewpager);
		frames(pager);
		// Waits until every pager child shows a decoded picture 640 wide; a "-" in the list means
		// that page's image has not arrived yet.
		waitFor(() -> bannerWidths(pager).matches("640(,640)+"));
		tap(pager);
		Intent i = nextStarted(m);
		assertEquals(Calendar_web.class.getName(), i.getComponent().getClassName());
		assertEquals("每日三组合", i.getStringExtra("title"));
		assertEquals(server.url() + "media/banner.html", i.getStringExtra("url"));
		// Fetching the url directly shows that the server really serves the page the intent names.
		try (InputStream page = new URL(i.getStringExtra("url")).openStream()) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>每日三组合</h3>"));
		}
		// Items 2 and 3 lead elsewhere: one to the help screen and the added banner to its outside
		// link through ACTION_VIEW.
		pager.setCurrentItem(2);
		frames(pager);
		tap(pager);
		assertEquals(Calendar_Help.class.getName(), nextStarted(m).getComponent().getClassName());
		pager.setCurrentItem(3);
		frames(pager);
		tap(pager);
		i = nextStarted(m);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https://example.org/news", i.getDataString());
	}

	@Test
	public void helpCentreExpandsAnEntry() {
		login("13800000001", "123456");
		Calendar_Help h = start(Calendar_Help.class);
		ListView list = (ListView) h.findViewById(R.id.helplist);
		waitFor(() -> list.getAdapter() != null);
		frame();
		assertEquals("帮助中心", text(h, R.id.base_title));
		assertEquals(3, list.getAdapter().getCount());
		// Child 1 is the second of three help entries; each tap on it toggles its content between
		// GONE and VISIBLE.
		View row = list.getChildAt(1);
		assertEquals("收益率怎么算？", text(row, R.id.titletxt));
		assertEquals(View.GONE, row.findViewById(R.id.contenttxt).getVisibility());
		tap(row);
		assertEquals(View.VISIBLE, row.findViewById(R.id.contenttxt).getVisibility());
		assertTrue(text(row, R.id.contenttxt).startsWith("组合收益率"));
		tap(row);
		assertEquals(View.GONE, row.findViewById(R.id.contenttxt).getVisibility());
	}

	/** The widths of the pictures the banner pages that the pager holds show, "-" for none. */
	private static String bannerWidths(ViewGroup pager) {
		List<String> out = new ArrayList<String>();
		// Lists one entry per page the pager has created, in child order.
		for (int k = 0; k < pager.getChildCount(); k++) {
			Drawable d = ((ImageView) pager.getChildAt(k).findViewById(R.id.homeviewimg)).getDrawable();
			out.add(d instanceof BitmapDrawable ? String.valueOf(((BitmapDrawable) d).getBitmap().getWidth()) : "-");
		}
		return String.join(",", out);
	}

	@Test
	public void webPageStaysInTheApp() {
		String url = server.url() + "media/banner.html";
		Calendar_web w = start(Calendar_web.class, new Intent().putExtra("url", url).putExtra("title", "每日三组合"));
		WebView web = (WebView) w.findViewById(R.id.webpage);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// Returning true and loading the url in the same WebView keeps followed links inside the
		// screen rather than handing them to another app.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "?next"));
		assertEquals(url + "?next", shadowOf(web).getLastLoadedUrl());
		click(w, R.id.base_returnbtn);
		assertTrue(w.isFinishing());
	}

	@Test
	public void summaryListsAllPortfolios() {
		MainActivity m = calendar();
		click(m, R.id.smryicon);
		// The click only records the intent, so the list screen is started separately to be
		// inspected.
		assertEquals(Calendar_TakeAll.class.getName(), nextStarted(m).getComponent().getClassName());
		Calendar_TakeAll t = start(Calendar_TakeAll.class);
		ListView list = (ListView) t.findViewById(R.id.takealllist);
		waitFor(() -> list.getAdapter() != null);
		frame();
		// The first page of ten portfolios plus two further rows the adapter counts.
		assertEquals(10 + 2, list.getAdapter().getCount());
		assertEquals("激进型组合" + lastDay(), text(list.getChildAt(1), R.id.titletxt));
		// Child 2 holds the second portfolio, whose id and type are both 2.
		tap(list.getChildAt(2));
		Intent i = nextStarted(t);
		assertEquals(Calendar_TakeAll_Detail.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("zuheid"));
		assertEquals("2", i.getStringExtra("type"));
		// The two drags reach the end of the list, which loads a second page of ten, for a count
		// of 22.
		CollectTest.drag(list, -1500, 0);
		CollectTest.drag(list, -800, 0);
		waitFor(() -> list.getAdapter().getCount() == 20 + 2);
	}

	@Test
	public void dayChartComparesTheThreePortfolios() {
		Calendar_AllChart c = allChart(lastDay().toString(), "false");
		assertTrue(text(c, R.id.censmalltxt).endsWith("发布"));
		assertEquals(4, ((LineChart) c.findViewById(R.id.chart1)).getData().getDataSets().size());
		assertTrue(text(c, R.id.maxtxt).endsWith("%"));
		ViewGroup rows = (ViewGroup) c.findViewById(R.id.allchartlin);
		assertEquals("进取型组合" + lastDay(), text(rows.getChildAt(1), R.id.titletxt));
		// The like count shown is the store's good field for portfolio 2 as the server sends it.
		assertEquals(server.store.byId("zuhe", "2").optString("good"), text(rows.getChildAt(1), R.id.zantxt));
		assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.todaytxt).getVisibility());
		rows.getChildAt(1).findViewById(R.id.allrel).performClick();
		Intent i = nextStarted(c);
		assertEquals(Calendar_TakeAll_Detail.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("zuheid"));
		assertEquals("2", i.getStringExtra("type"));
	}

	@Test
	public void dayPortfoliosAreShared() throws Exception {
		// Each share is answered with complete, so the success toast appears; stopServer puts
		// cancel back afterwards.
		ShareSDK.answer = "complete";
		Calendar_AllChart c = allChart(lastDay().toString(), "false");
		click(c, R.id.base_rightbtn);
		click(popup().getContentView(), R.id.share_wechat);
		waitForToast("分享成功");
		// The store is seeded afresh for every test, so the first row of shares is the one this
		// share created.
		JSONObject share = server.store.table("shares").get(0);
		assertEquals("http://203.0.113.10:3000/home?id=" + share.getString("id"), ShareSDK.lastShared.url);
		assertTrue(ShareSDK.lastShared.title.startsWith("今日组合表现强势，收益率高达"));
		// share_date is compared by its first ten characters, the date part of the stored value.
		assertEquals(lastDay().toString(), new JSONObject(share.getString("payload")).getString("share_date").substring(0, 10));
	}

	@Test
	@Config(qualifiers = "de")
	public void dayChartLabelsStepEvenlyWithACommaDecimalLocale() {
		// The de qualifier runs the app under a German configuration, where decimals are written
		// with a comma, so the labels are parsed after swapping it for a point.
		Calendar_AllChart c = allChart(lastDay().toString(), "false");
		int[] ids = {R.id.leftone, R.id.lefttwo, R.id.leftthree, R.id.leftfour, R.id.leftfive, R.id.leftsix, R.id.leftseven};
		double[] v = new double[7];
		for (int k = 0; k < 7; k++) {
			v[k] = Double.parseDouble(text(c, ids[k]).replace("%", "").replace(',', '.'));
		}
		// The five later gaps between the seven labels must each equal the first gap within 0.02,
		// allowing for rounding to two decimals.
		for (int k = 1; k < 6; k++) {
			assertEquals(v[0] - v[1], v[k] - v[k + 1], 0.02);
		}
	}

	@Test
	public void dayChartDrawsWhenAGroupStockHasNoQuotes() throws Exception {
		// Portfolio 1 gets an extra symbol with no quote data in the store; the chart must still
		// draw all four data sets.
		server.store.byId("zuhe", "1").getJSONArray("stocks").put("SH609999");
		Calendar_AllChart c = allChart(lastDay().toString(), "false");
		assertEquals(4, ((LineChart) c.findViewById(R.id.chart1)).getData().getDataSets().size());
	}

	private Calendar_TakeAll_Detail withComments(Calendar_TakeAll_Detail d) {
		// detail waits only for the stock rows; this also waits until the comment list has its
		// adapter.
		waitFor(() -> ((ListView) d.findViewById(R.id.messlist)).getAdapter() != null);
		frame();
		return d;
	}

	@Test
	public void portfolioDetailShowsStocksChartAndComments() throws Exception {
		Calendar_TakeAll_Detail d = withComments(detail("4", "1"));
		assertEquals("激进型组合", text(d, R.id.yellowtxt));
		assertTrue(text(d, R.id.zuhedatetxt).startsWith("持有日期"));
		assertTrue(text(d, R.id.myprosstxt).endsWith("天/10天"));
		assertEquals(2, ((LineChart) d.findViewById(R.id.chart1)).getData().getDataSets().size());
		View stock = ((ViewGroup) d.findViewById(R.id.listdetail)).getChildAt(0);
		assertEquals("SH600000", text(stock, R.id.namecount));
		assertEquals("东海银行", text(stock, R.id.nametxt));
		View comment = ((ListView) d.findViewById(R.id.messlist)).getChildAt(0);
		assertEquals("这个组合今天表现不错", text(comment, R.id.contenttxt));
		// The first seeded comment carries two replies, each one a child of allMess.
		assertEquals(2, ((ViewGroup) comment.findViewById(R.id.allMess)).getChildCount());
		// The store row is edited directly, so the new text can only appear if the pull on the
		// scroll view fetches the comments again.
		server.store.table("zuhe_comments").get(0).put("content", "改过的留言");
		CollectTest.drag(d.findViewById(R.id.scrol), 400, 0);
		waitFor(() -> text(((ListView) d.findViewById(R.id.messlist)).getChildAt(0), R.id.contenttxt).equals("改过的留言"));
		// meslin in a stock row opens that stock's quote screen and passes its symbol.
		stock.findViewById(R.id.meslin).performClick();
		Intent i = nextStarted(d);
		assertEquals(Calendar_StockOne.class.getName(), i.getComponent().getClassName());
		assertEquals("SH600000", i.getStringExtra("Symbol"));
	}

	@Test
	public void likeAPortfolio() {
		Calendar_TakeAll_Detail d = detail("1", "1");
		int good = Integer.parseInt(server.store.byId("zuhe", "1").optString("good"));
		assertEquals(String.valueOf(good), text(d, R.id.praisetxt));
		click(d, R.id.praisetxt);
		waitForToast("已点赞");
		assertEquals(String.valueOf(good + 1), text(d, R.id.praisetxt));
		// After one like the count stops being clickable, and the store's good field has risen by
		// exactly one.
		assertFalse(d.findViewById(R.id.praisetxt).isClickable());
		assertEquals(String.valueOf(good + 1), server.store.byId("zuhe", "1").optString("good"));
	}

	@Test
	public void collectAndUncollectAPortfolio() {
		Calendar_TakeAll_Detail d = detail("1", "1");
		click(d, R.id.staricon);
		waitForToast("已收藏");
		// The star toggles: the first click adds one zuhe_collects row for portfolio 1 and the
		// second removes it.
		assertEquals(1, server.store.all("zuhe_collects", "zuhe", "1").size());
		click(d, R.id.staricon);
		waitForToast("已取消收藏");
		assertEquals(0, server.store.all("zuhe_collects", "zuhe", "1").size());
	}

	@Test
	public void commentAndReply() {
		Calendar_TakeAll_Detail d = withComments(detail("4", "1"));
		EditText box = (EditText) d.findViewById(R.id.mess_kuang);
		// A box holding only spaces counts as empty: the toast appears during the click, so no
		// wait is needed, and the store still holds only the one seeded comment.
		type(d, R.id.mess_kuang, "   ");
		click(d, R.id.callbtn);
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.store.all("zuhe_comments", "zuhe", "4").size());
		type(d, R.id.mess_kuang, "好组合");
		click(d, R.id.callbtn);
		waitForToast("发送成功");
		ListView list = (ListView) d.findViewById(R.id.messlist);
		waitFor(() -> list.getAdapter().getCount() == 2);
		frame();
		// After a successful send the box is cleared and the new comment is listed first.
		assertEquals("", box.getText().toString());
		assertEquals("好组合", text(list.getChildAt(0), R.id.contenttxt));
		// The comment is stored under user 1, the account this test logged in with.
		assertEquals("1", server.store.find("zuhe_comments", "content", "好组合").optString("user"));
		// Tapping a comment's text turns the box into a reply to that comment's author, which the
		// hint names.
		tap(list.getChildAt(1).findViewById(R.id.contenttxt));
		assertEquals("回复李娜", box.getHint().toString());
		// Clearing toasts makes waitForToast wait for a new success toast rather than match the
		// first send's.
		ShadowToast.reset();
		type(d, R.id.mess_kuang, "谢谢");
		click(d, R.id.callbtn);
		waitForToast("发送成功");
		JSONObject reply = server.store.find("zuhe_replies", "content", "谢谢");
		// The reply points at comment 1 and at user 2, the author of that comment.
		assertEquals("1", reply.optString("talk"));
		assertEquals("2", reply.optString("to_user"));
		frame();
		ViewGroup replies = (ViewGroup) list.getChildAt(1).findViewById(R.id.allMess);
		// A reply's meslin retargets the box at that reply's author.
		replies.getChildAt(0).findViewById(R.id.meslin).performClick();
		assertEquals("回复王芳", box.getHint().toString());
	}

	@Test
	public void expandAllRepliesOfAComment() throws Exception {
		// Three more replies on comment 1, which with its two seeded ones makes the five that the
		// link announces.
		for (int k = 0; k < 3; k++) {
			server.store.insert("zuhe_replies", new JSONObject().put("talk", "1").put("user", "3").put("to_user", "2")
					.put("content", "第" + k + "条").put("date", "2030-01-01T10:0" + k + ":00").put("is_read", "true"));
		}
		Calendar_TakeAll_Detail d = withComments(detail("4", "1"));
		View row = ((ListView) d.findViewById(R.id.messlist)).getChildAt(0);
		TextView all = (TextView) row.findViewById(R.id.Messliu);
		assertEquals(View.VISIBLE, all.getVisibility());
		assertEquals("显示全部5条留言", all.getText().toString());
		all.performClick();
		// The link hides once the full reply list has arrived and been shown.
		waitFor(() -> all.getVisibility() == View.GONE);
		frame();
		View again = ((ListView) d.findViewById(R.id.messlist)).getChildAt(0);
		assertEquals(5, ((ViewGroup) again.findViewById(R.id.allMess)).getChildCount());
	}

	/** "Show all" tapped on two comments before either reply arrives: each comment gets its own replies. */
	@Test
	public void expandTwoCommentsAtOnce() throws Exception {
		// A second comment on portfolio 4 takes a new id from insert; replies are then added to
		// both comments in turn, so their rows interleave in the store.
		String talk = server.store.insert("zuhe_comments", new JSONObject().put("zuhe", "4").put("user", "3")
				.put("content", "再看看").put("date", "2030-01-01T09:00:00")).getString("id");
		for (int k = 0; k < 4; k++) {
			for (String t : new String[] {"1", talk}) {
				server.store.insert("zuhe_replies", new JSONObject().put("talk", t).put("user", "3").put("to_user", "2")
						.put("content", t + "第" + k + "条").put("date", "2030-01-01T10:0" + k + ":00").put("is_read", "true"));
			}
		}
		ListView list = (ListView) withComments(detail("4", "1")).findViewById(R.id.messlist);
		list.getChildAt(0).findViewById(R.id.Messliu).performClick();
		list.getChildAt(1).findViewById(R.id.Messliu).performClick();
		waitFor(() -> list.getChildAt(0).findViewById(R.id.Messliu).getVisibility() == View.GONE
				&& list.getChildAt(1).findViewById(R.id.Messliu).getVisibility() == View.GONE);
		frame();
		assertEquals(4, ((ViewGroup) list.getChildAt(0).findViewById(R.id.allMess)).getChildCount());
		// The new comment lists first with its four replies; comment 1 shows six, its two seeded
		// ones plus four, so replies sent to the wrong comment would change both counts.
		assertEquals(6, ((ViewGroup) list.getChildAt(1).findViewById(R.id.allMess)).getChildCount());
	}

	@Test
	public void portfolioDetailIsShared() throws Exception {
		ShareSDK.answer = "complete";
		Calendar_TakeAll_Detail d = detail("1", "1");
		click(d, R.id.base_rightbtn);
		click(popup().getContentView(), R.id.share_sina);
		waitForToast("分享成功");
		JSONObject share = server.store.table("shares").get(0);
		assertTrue(ShareSDK.lastShared.text.endsWith("http://203.0.113.10:3000/detail?id=" + share.getString("id")));
		// The payload stored with the share carries all ten stocks and the portfolio's type label.
		assertEquals(10, new JSONObject(share.getString("payload")).getJSONArray("gu_piao").length());
		assertEquals("激进型组合", new JSONObject(share.getString("payload")).getString("type"));
	}

	private static int points(View chart, String field) throws Exception {
		// Reads a private List field of the chart by reflection and returns its size; a field name
		// that does not match the chart's class makes getDeclaredField throw NoSuchFieldException.
		java.lang.reflect.Field f = chart.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return ((java.util.List<?>) f.get(chart)).size();
	}

	/** Taps a chart tab and counts the bars of the K-line chart that replaces the shown one. */
	private int bars(Activity s, Runnable tab) throws Exception {
		ViewGroup chart = (ViewGroup) s.findViewById(R.id.daddstockKline);
		View old = chart.getChildAt(0);
		tab.run();
		// Each tab swaps in a new chart view, so waiting for a child other than old keeps the
		// previous chart's bars from being counted.
		waitFor(() -> chart.getChildCount() > 0 && chart.getChildAt(0) != old);
		return points(chart.findViewById(R.id.addklineview), "data");
	}

	@Test
	public void stockQuoteWithTimeShareAndKLines() throws Exception {
		Calendar_StockOne s = start(Calendar_StockOne.class, new Intent().putExtra("Symbol", "SH600000"));
		ViewGroup chart = (ViewGroup) s.findViewById(R.id.daddstockKline);
		waitFor(() -> chart.findViewById(R.id.timeklineview) != null);
		assertEquals("东海银行", text(s, R.id.base_title));
		assertEquals("SH600000", text(s, R.id.censmalltxt));
		assertTrue(text(s, R.id.successtxt).endsWith("万手"));
		assertEquals(240, points(chart.findViewById(R.id.timeklineview), "times"));
		assertEquals(300, bars(s, () -> click(s, R.id.timethree)));
		assertTrue(bars(s, () -> click(s, R.id.timefour)) > 50);
		assertTrue(bars(s, () -> click(s, R.id.timefive)) > 10);
		click(s, R.id.timelin);
		View p = popup().getContentView();
		((WheelView) p.findViewById(R.id.min)).setCurrentItem(1);
		// Picking item 1 on the minute wheel and pressing finish loads another 300-bar chart and
		// relabels timesix with the chosen period.
		assertEquals(300, bars(s, () -> click(p, R.id.finishbtn)));
		assertEquals("5分钟", text(s, R.id.timesix));
	}

	@Test
	public void aQuoteThatFallsBelowLastCloseIsNoLongerRed() throws Exception {
		// The stand-in feed's close alternates up and down by trading day with moves "20,-20".
		long days = ChronoUnit.DAYS.between(LocalDate.of(1970, 1, 5), lastDay());
		// Counts weekdays from a Monday to lastDay: each whole week adds five and the remainder
		// adds up to four; e.g. a Wednesday nine days later gives 5 + 2 = 7, which is odd, and
		// that parity picks which order of moves makes lastDay an up day.
		boolean odd = (days / 7 * 5 + Math.min(days % 7, 4)) % 2 == 1;
		JSONObject stock = server.store.find("stocks", "symbol", "SH600000");
		// This order makes the day's change upward, which the screen shows in red.
		stock.put("moves", odd ? "20,-20" : "-20,20");
		Calendar_StockOne s = start(Calendar_StockOne.class, new Intent().putExtra("Symbol", "SH600000"));
		TextView change = (TextView) s.findViewById(R.id.txttwo);
		waitFor(() -> change.getText().toString().startsWith("+"));
		assertEquals(Color.parseColor("#f15657"), change.getCurrentTextColor());
		stock.put("moves", odd ? "-20,20" : "20,-20");
		// Five seconds of looper time let the screen refresh the quote, which now uses the
		// reversed moves.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> change.getText().toString().startsWith("-"));
		assertEquals(Color.parseColor("#333333"), change.getCurrentTextColor());
	}

	@Test
	public void daysWithoutPortfoliosOpenNothing() {
		MainActivity m = calendar();
		LocalDate now = LocalDate.now();
		for (int d = 1; d <= now.lengthOfMonth(); d++) {
			LocalDate day = now.withDayOfMonth(d);
			// Taps every Saturday and every weekday after today in this month, none of which may
			// start a screen; the assertion message names any day that fails.
			if (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.isAfter(now) && day.getDayOfWeek() != DayOfWeek.SUNDAY) {
				tap(cell(m, d));
				assertNull(day.toString(), nextStarted(m));
			}
		}
		click(m, R.id.calendar_left);
		frame();
		// The calendar loads the current month's data only, so even the day matching lastDay opens
		// nothing once the grid has moved back a month.
		tap(cell(m, lastDay().minusMonths(1).getDayOfMonth()));
		assertNull(nextStarted(m));
		// with(SUNDAY) gives the Sunday of this Monday-to-Sunday week, on or after today; choosing
		// it in the picker must neither open a screen nor show a toast.
		LocalDate sunday = now.with(DayOfWeek.SUNDAY);
		click(m, R.id.currentMonth);
		View p = popup().getContentView();
		((WheelView) p.findViewById(R.id.year)).setCurrentItem(sunday.getYear() - 1990);
		((WheelView) p.findViewById(R.id.month)).setCurrentItem(sunday.getMonthValue() - 1);
		((WheelView) p.findViewById(R.id.day)).setCurrentItem(sunday.getDayOfMonth() - 1);
		ShadowToast.reset();
		click(p, R.id.finishbtn);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// An always-true condition still idles the looper once, running whatever the advanced
		// clock queued.
		waitFor(() -> true);
		assertNull(nextStarted(m));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void calendarLoginGateAndNetworkFailure() {
		MainActivity out = start(MainActivity.class);
		// Without a saved login, MainActivity starts ManLogin.
		assertEquals(ManLogin.class.getName(), nextStarted(out).getComponent().getClassName());
		login("13800000001", "123456");
		// The controller is kept so the lifecycle can be driven by hand below.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
		MainActivity m = c.get();
		waitFor(() -> grid(m) != null && ((CalendarAdapter) grid(m).getAdapter()).getBaselist().size() > 0);
		server.stop();
		// Pausing and resuming reloads the calendar; with the server stopped the reload fails, the
		// grid's data is emptied and the pager still reports four pages.
		c.pause().resume();
		waitForToast("网络不给力");
		assertEquals(0, ((CalendarAdapter) grid(m).getAdapter()).getBaselist().size());
		assertEquals(4, ((ViewPager) m.findViewById(R.id.viewpager)).getAdapter().getCount());
	}

	@Test
	public void leavingTheCalendarWhileItLoadsDropsTheReply() throws Exception {
		// The server holds the calendar request until the screen is gone.
		CountDownLatch asked = new CountDownLatch(1), gone = new CountDownLatch(1);
		// The route replaces the Calendar/ handler: it signals asked, then blocks the server's
		// thread until gone is released.
		server.route("Calendar/", r -> {
			asked.countDown();
			gone.await();
			return "[]";
		});
		login("13800000001", "123456");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
		Fragment1_Calendar f = (Fragment1_Calendar) c.get().getSupportFragmentManager().findFragmentById(R.id.maincontent);
		// Waits until the request has reached the server, so the activity is destroyed while the
		// reply is still outstanding.
		waitFor(() -> ((ViewPager) c.get().findViewById(R.id.viewpager)).getAdapter() != null && asked.getCount() == 0);
		c.pause().stop().destroy();
		gone.countDown();
		// The late reply still arrives on the fragment's calendarHandler as message 0; awaitReply
		// runs it, and the test fails if handling it on a destroyed screen throws.
		awaitReply(f.calendarHandler, 0);
	}

	@Test
	public void bannersStopTurningWhileTheCalendarIsPaused() {
		login("13800000001", "123456");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
		ViewPager pager = (ViewPager) c.get().findViewById(R.id.viewpager);
		waitFor(() -> grid(c.get()) != null && pager.getAdapter() != null);
		c.pause();
		// Seven seconds of looper time pass while paused, and the pager must stay on the same
		// item.
		int at = pager.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(at, pager.getCurrentItem());
	}

	@Test
	public void endedPortfoliosShowOnlyTheirCumulativeReturn() {
		// CollectTest.published supplies the date passed for portfolio 61, sent with isover true
		// as the date picker does.
		Calendar_AllChart c = allChart(CollectTest.published(server, "61"), "true");
		View row = ((ViewGroup) c.findViewById(R.id.allchartlin)).getChildAt(0);
		assertEquals(View.GONE, row.findViewById(R.id.todaytxt).getVisibility());
		assertEquals("同期上证", text(c, R.id.tongtxt));
		Calendar_TakeAll_Detail d = detail("61", "1");
		assertEquals("累计收益", text(d, R.id.nowtxt));
		assertEquals("10天/10天", text(d, R.id.myprosstxt));
		assertEquals(View.GONE, d.findViewById(R.id.todayzhang).getVisibility());
		assertEquals(View.GONE, ((ViewGroup) d.findViewById(R.id.listdetail)).getChildAt(0).findViewById(R.id.messtwo).getVisibility());
	}

	@Test
	public void aCommentIsSentOnceWhileTheFirstSendIsPending() {
		Calendar_TakeAll_Detail d = withComments(detail("4", "1"));
		type(d, R.id.mess_kuang, "只发一次");
		// Holding the store's monitor stalls the server, so the second click lands while the first
		// send is still pending; only one stored comment may result.
		synchronized (server.store) {
			click(d, R.id.callbtn);
			click(d, R.id.callbtn);
		}
		waitForToast("发送成功");
		assertEquals(1, server.store.all("zuhe_comments", "content", "只发一次").size());
	}

	@Test
	public void detailAxisLabelsSplitTheRangeEvenly() {
		Calendar_TakeAll_Detail d = detail("61", "1");
		int[] ids = {R.id.leftone, R.id.lefttwo, R.id.leftthree, R.id.leftfour, R.id.leftfive, R.id.leftsix, R.id.leftseven};
		double[] y = new double[7];
		for (int k = 0; k < 7; k++) {
			y[k] = Double.parseDouble(text(d, ids[k]).replace("%", ""));
		}
		for (int k = 0; k < 6; k++) {
			// Each of the six gaps must be a sixth of the top-to-bottom span within 0.02; e.g.
			// labels from 6% down to -6% step by 2%.
			assertEquals((y[0] - y[6]) / 6, y[k] - y[k + 1], 0.02);
		}
	}

	@Test
	public void detailLoadsUnderACommaDecimalLocale() {
		Locale locale = Locale.getDefault();
		// Locale.setDefault changes Java number formatting for the whole JVM, unlike the de
		// qualifier, which sets Android's configuration; finally restores the locale for the other
		// tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertTrue(text(detail("4", "1"), R.id.leftone).endsWith("%"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void aStarTapBeforeThePortfolioLoadsDoesNothing() {
		login("13800000001", "123456");
		Calendar_TakeAll_Detail d;
		// With the server stalled the portfolio cannot load, so the star tap comes before any
		// data; once the lock is released loading completes, and the tap must have stored no
		// collect row.
		synchronized (server.store) {
			d = start(Calendar_TakeAll_Detail.class, new Intent().putExtra("zuheid", "1").putExtra("type", "1"));
			click(d, R.id.staricon);
		}
		waitFor(() -> ((ViewGroup) d.findViewById(R.id.listdetail)).getChildCount() == 10);
		assertEquals(0, server.store.all("zuhe_collects", "zuhe", "1").size());
	}

	@Test
	public void aCommentThatFailedToSendCanBeSentAgain() throws Exception {
		Calendar_TakeAll_Detail d = withComments(detail("4", "1"));
		server.stop();
		type(d, R.id.mess_kuang, "好组合");
		click(d, R.id.callbtn);
		waitForToast("网络不给力");
		// A new server on a new port reuses the same store, so the data survives the restart;
		// Host_Url is pointed at it before the second send.
		server = new StubServer(0, server.store).start();
		UrlVO.Host_Url = server.url();
		click(d, R.id.callbtn);
		waitForToast("发送成功");
	}

	@Test
	public void aRejectedReplyKeepsItsText() throws Exception {
		Calendar_TakeAll_Detail d = withComments(detail("4", "1"));
		tap(((ListView) d.findViewById(R.id.messlist)).getChildAt(0).findViewById(R.id.contenttxt));
		// The comment is deleted meanwhile, so the server turns the reply down.
		server.store.table("zuhe_comments").clear();
		ShadowToast.reset();
		type(d, R.id.mess_kuang, "谢谢");
		click(d, R.id.callbtn);
		// Message 0 on otherHandler is the reply to the send; after it runs, no toast may show and
		// the typed text must stay in the box for another try.
		awaitReply(d.otherHandler, 0);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("谢谢", text(d, R.id.mess_kuang));
	}

	private static List<Float> portfolioLine(Activity d) {
		List<Float> out = new ArrayList<Float>();
		// Data set 1 is the line compared before and after the reload, read as its y-values.
		for (Entry e : ((LineChart) d.findViewById(R.id.chart1)).getData().getDataSets().get(1).getYVals()) {
			out.add(e.getVal());
		}
		return out;
	}

	@Test
	public void aPullAfterAFailedQuoteStepRedrawsTheChart() throws Exception {
		login("13800000001", "123456");
		JSONObject stock = server.store.find("stocks", "symbol", "SH600000");
		String moves = stock.getString("moves");
		// The server is held while the app runs (setup runs the looper too), so the stock breaks
		// right after the chart is drawn and before the quotes are served: that step fails once.
		Calendar_TakeAll_Detail d;
		synchronized (server.store) {
			d = start(Calendar_TakeAll_Detail.class, new Intent().putExtra("zuheid", "4").putExtra("type", "1"));
		}
		// Polls with the store held: each pass idles the looper, and as soon as the chart has data
		// the stock's moves are broken before the server can answer the next request, so that
		// quote step fails once.
		for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(10)) {
			synchronized (server.store) {
				shadowOf(Looper.getMainLooper()).idle();
				if (((LineChart) d.findViewById(R.id.chart1)).getData() != null) {
					// x is not a list of numbers, so reading the quote fails and the parse-failure
					// toast is shown.
					stock.put("moves", "x");
					break;
				}
			}
			assertTrue(System.currentTimeMillis() < end);
		}
		waitForToast("解析失败");
		List<Float> before = portfolioLine(d);
		// Valid moves with two new leading values change the prices, so a successful pull must
		// redraw the line with different values.
		stock.put("moves", "3.0,-2.0," + moves);
		CollectTest.drag(d.findViewById(R.id.scrol), 400, 0);
		waitFor(() -> ((ViewGroup) d.findViewById(R.id.listdetail)).getChildCount() == 10);
		assertNotEquals(before, portfolioLine(d));
	}
}
