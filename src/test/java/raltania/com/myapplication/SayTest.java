/*
 * Robolectric tests for the says feature, driven the way a user would drive it: tap list rows,
 * pick label tabs, click buttons and popups, then check both the screens and the fake server's
 * store. Each test logs in first and then starts activities through AppTestBase helpers. It waits
 * for network replies by polling the views with waitFor, or by waiting for toasts. The helpers
 * turn a header-wrapped ListView into data rows, titles and on-screen counts, so the assertions
 * read as plain lists. When a child screen finishes, the helpers hand its result back to its
 * parent by hand, because Robolectric does not deliver activity results on its own. The server's
 * seeded users appear to map a login phone ending in N to user id N.
 */
package raltania.com.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static raltania.com.myapplication.CollectTest.pullToRefresh;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.drawee.drawable.ArrayDrawable;
import com.facebook.drawee.drawable.DrawableParent;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import urlget.UrlVO;

/** The says tab: browse, post, read, comment, like, collect, edit, delete, my and others' says. */
public class SayTest extends AppTestBase {

	/**
	 * Set by sayTab and read by the tab-clicking tests, so those tests must call sayTab before
	 * they touch main.
	 */
	private MainActivity main;

	/** Logs in and opens the says tab of the main screen; returns its list once loaded. */
	private ListView sayTab(String phone) {
		// Every seeded account uses the same password, so callers pass only the phone.
		login(phone, "123456");
		main = start(MainActivity.class);
		main.findViewById(R.id.tab_say).performClick();
		// The list view exists only after the tab's fragment is attached, so the wait checks for
		// null before it counts rows; a tab that comes back empty would never satisfy this wait.
		waitFor(() -> main.findViewById(R.id.saylist) != null && rows((ListView) main.findViewById(R.id.saylist)) > 0);
		return (ListView) main.findViewById(R.id.saylist);
	}

	/**
	 * The row count includes the say's own head row, so a say with two comments needs rows = 3.
	 */
	private SayDetailActivity detail(String sayid, String owner, int rows) {
		SayDetailActivity d = start(SayDetailActivity.class, new Intent().putExtra("sayid", sayid).putExtra("owner", owner));
		waitFor(() -> rows(list(d, R.id.saydetaillist)) == rows);
		return d;
	}

	/**
	 * The wait compares the titles exactly and in order, so an extra, missing or reordered say
	 * keeps it waiting.
	 */
	private MyDaySayActivity mySays(String saytype, String... titles) {
		MyDaySayActivity m = start(MyDaySayActivity.class, new Intent().putExtra("saytype", saytype));
		waitFor(() -> titles(list(m, R.id.mysaylist)).equals(Arrays.asList(titles)));
		return m;
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/**
	 * The lists carry a header and a footer, so their adapter is a HeaderViewListAdapter and the
	 * says adapter sits inside it. The result is null until the screen has set an adapter, which
	 * lets rows report 0 during the first wait.
	 */
	private static BaseAdapter data(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a == null ? null : (BaseAdapter) ((HeaderViewListAdapter) a).getWrappedAdapter();
	}

	private static int rows(ListView lv) {
		return data(lv) == null ? 0 : data(lv).getCount();
	}

	/**
	 * A null convertView makes the adapter build a fresh row from its current data, so assertions
	 * see the data as it stands now, whatever is laid out on screen.
	 */
	private static View row(ListView lv, int i) {
		return data(lv).getView(i, null, lv);
	}

	/** The list's last-refreshed label, which the say tab sets on every reply it handles. */
	private static TextView refreshTime(ListView lv) {
		// Adapter position 0 is the refresh header; the label is the second child of the header's
		// first child.
		ViewGroup header = (ViewGroup) lv.getAdapter().getView(0, null, lv);
		return (TextView) ((ViewGroup) header.getChildAt(0)).getChildAt(1);
	}

	private static void tap(ListView lv, int i) {
		// The ListView position is shifted by one for the header, while the id stays the data
		// index, so tap(lv, 0) clicks the first say.
		lv.performItemClick(row(lv, i), i + 1, i);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The says rows the list shows on screen after a layout pass. */
	private static int shown(ListView lv) {
		// A layout pass is needed first so the children reflect the current data. Counting only
		// children that hold a say title skips the header, the footer and any empty-state view.
		CalendarTest.frames(lv);
		int n = 0;
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (lv.getChildAt(i).findViewById(R.id.saydaytitleTxt) != null) {
				n++;
			}
		}
		return n;
	}

	private static List<String> titles(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows(lv); i++) {
			out.add(text(row(lv, i), R.id.saydaytitleTxt));
		}
		return out;
	}

	/** Taps the list's "查看更多" footer and waits for the page to arrive. */
	private void pullUp(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// The footer is the adapter's last position, and its first child is the clickable "查看更多"
		// label.
		TextView more = (TextView) ((ViewGroup) a.getView(a.getCount() - 1, null, lv)).getChildAt(0);
		more.performClick();
		// The wait ends when the label reads "查看更多" again, which the test takes as the load having
		// finished.
		waitFor(() -> more.getText().toString().equals("查看更多"));
	}

	/** A pull-up that fails with "网络不给力". */
	private void failedPullUp(ListView lv) {
		offline(() -> {
			// Clearing old toasts means the wait below can only be satisfied by this pull's
			// failure, not by an earlier identical toast.
			ShadowToast.reset();
			pullUp(lv);
			waitForToast("网络不给力");
		});
	}

	private static View popup(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	private static void back(Activity parent, Intent started, Activity child) {
		// This feeds the child's result code and intent into the parent's onActivityResult, which
		// is how the parent learns that it must reload.
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private void send(Activity d, String content, String toast) {
		// The toast is cleared before sending, so two sends in a row that expect the same toast
		// text stay distinct.
		ShadowToast.reset();
		type(d, R.id.saymess_kuang, content);
		click(d, R.id.saycallbtn);
		waitForToast(toast);
	}

	/** Deletes the list's first say, the user's own, from its detail screen and hands the result back. */
	private void deleteFirst(Activity parent, ListView lv) {
		tap(lv, 0);
		Intent i = nextStarted(parent);
		// Only an owner's detail screen offers delete, so the helper fails early if the first row
		// is someone else's.
		assertEquals("me", i.getStringExtra("owner"));
		SayDetailActivity d = start(SayDetailActivity.class, i);
		waitFor(() -> rows(list(d, R.id.saydetaillist)) > 0);
		click(d, R.id.saydrightbtn);
		popup(R.id.saydeletebtn).performClick();
		assertEquals("您确定要删除么？", ((TextView) popup(R.id.popoutTxt)).getText().toString());
		ShadowToast.reset();
		popup(R.id.surebtn).performClick();
		waitForToast("删除成功");
		// The detail screen finishes itself after a successful delete, and the result handed back
		// then makes the parent list refresh.
		assertTrue(d.isFinishing());
		back(parent, i, d);
	}

	private JSONObject addSay(String user, String title, String date) throws Exception {
		// Every picture slot is empty, so these says show no pictures. Label "6" is the last of
		// the six labels, so these says appear under the seventh tab.
		return server.store.insert("says", new JSONObject().put("user", user).put("title", title).put("label", "6")
				.put("content", "c").put("date", date).put("img1", "").put("img2", "").put("img3", "").put("img4", "")
				.put("img5", "").put("img6", ""));
	}

	@Test
	public void browseSaysByLabel() {
		ListView lv = sayTab("13800000002");
		// Says are listed newest first.
		assertEquals(Arrays.asList("激进型组合这周收益不错", "第一次跟组合，请教", "银行股值得长期拿吗", "今天大盘怎么看"), titles(lv));
		View first = row(lv, 0);
		assertEquals("张伟", text(first, R.id.saydayusernameTxt));
		assertEquals("组合讨论", text(first, R.id.saydaytabTxt));
		assertEquals("发布于 2024-05-09 16:30", text(first, R.id.saydaytimeTxt));
		assertEquals("这周激进型组合表现亮眼，继续观察。", text(first, R.id.saydaycontentTxt));
		// The VIP mark follows the poster, so it shows on the first row and is hidden on the
		// second.
		assertEquals(View.VISIBLE, first.findViewById(R.id.saydayvipimg).getVisibility());
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.saydayvipimg).getVisibility());
		LinearLayout tabs = (LinearLayout) main.findViewById(R.id.saytagcontent);
		// Seven tabs: "全部" first, then one tab per label. Tab index i therefore filters on label
		// id i.
		assertEquals(7, tabs.getChildCount());
		assertEquals("全部", text(tabs.getChildAt(0), R.id.tabsayTxt));
		assertEquals("个股\n分析", text(tabs.getChildAt(2), R.id.tabsayTxt));
		assertEquals("闲聊", text(tabs.getChildAt(6), R.id.tabsayTxt));
		// Tab 2 filters on label "2", and only say 2 carries that label.
		tabs.getChildAt(2).findViewById(R.id.tabsaybackimg).performClick();
		waitFor(() -> titles(lv).equals(Arrays.asList("银行股值得长期拿吗")));
		tap(lv, 0);
		Intent i = nextStarted(main);
		assertEquals(SayDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("sayid"));
		// This account posted say 2, so its detail opens in owner mode; the newest say under "全部"
		// is someone else's and opens as "other".
		assertEquals("me", i.getStringExtra("owner"));
		tabs.getChildAt(0).findViewById(R.id.tabsaybackimg).performClick();
		waitFor(() -> rows(lv) == 4);
		tap(lv, 0);
		assertEquals("other", nextStarted(main).getStringExtra("owner"));
		// The empty label's reply is awaited too, so that it cannot land during the pull below.
		TextView refreshed = refreshTime(lv);
		// Clearing the label lets the wait below notice the moment the tab-4 reply has been
		// handled, because the label is set again only by that reply.
		refreshed.setText("");
		tabs.getChildAt(4).findViewById(R.id.tabsaybackimg).performClick();
		waitFor(() -> shown(lv) == 0 && refreshed.length() > 0);
		tabs.getChildAt(2).findViewById(R.id.tabsaybackimg).performClick();
		waitFor(() -> rows(lv) == 1);
		// Say 2 is removed on the server only, so the pull-to-refresh must notice the removal and
		// empty the list rather than keep the stale row.
		server.store.table("says").remove(server.store.byId("says", "2"));
		pullToRefresh(lv);
		// getCount also counts the header and footer, so 2 means no say rows remain once the pull
		// has returned.
		assertEquals(2, lv.getCount());
		waitFor(() -> shown(lv) == 0);
	}

	/** A say list reply that comes after the main screen is gone is dropped. */
	@Test
	public void sayListReplyAfterLeavingIsDropped() throws Exception {
		login("13800000002", "123456");
		// The activity is built through a controller so the test can run its pause, stop and
		// destroy steps while a request is still in flight.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(R.id.tab_say).performClick();
		waitFor(() -> c.get().findViewById(R.id.saylist) != null && rows((ListView) c.get().findViewById(R.id.saylist)) > 0);
		Fragment_Say f = (Fragment_Say) c.get().getSupportFragmentManager().findFragmentById(R.id.maincontent);
		// The server holds the label's list until the screen is gone, then answers "failed".
		CountDownLatch asked = new CountDownLatch(1), gone = new CountDownLatch(1);
		server.route("getsaylist/", r -> {
			asked.countDown();
			// The server thread blocks here until the screen is destroyed; the asked latch makes
			// sure the request has reached the server before destroy runs.
			gone.await();
			return null;
		});
		((LinearLayout) c.get().findViewById(R.id.saytagcontent)).getChildAt(0).findViewById(R.id.tabsaybackimg).performClick();
		waitFor(() -> asked.getCount() == 0);
		c.pause().stop().destroy();
		gone.countDown();
		// The reply's message is handled on the fragment's handler after its screen is gone; the
		// test passes if handling it there does not throw.
		awaitReply(f.saylistHandler, 1);
	}

	@Test
	public void postSayUnderLabel() {
		ListView lv = sayTab("13800000001");
		main.findViewById(R.id.base_rightbtn).performClick();
		Intent create = nextStarted(main);
		CreateSayActivity c = start(CreateSayActivity.class, create);
		Spinner labels = (Spinner) c.findViewById(R.id.labelspinner);
		// The spinner is filled from a server request, so the test waits for all six labels before
		// it selects one.
		waitFor(() -> labels.getCount() == 6);
		// Spinner index 2 is the third label; the assertion below shows it is stored as label id
		// "3", which is index + 1.
		labels.setSelection(2);
		assertEquals("新手提问", labels.getSelectedItem());
		type(c, R.id.saytitleedit, "新人报到");
		type(c, R.id.saycontentedit, "请多指教");
		click(c, R.id.base_rightbtn);
		waitForToast("提交成功");
		assertTrue(c.isFinishing());
		JSONObject say = server.store.find("says", "title", "新人报到");
		assertEquals("1", say.optString("user"));
		assertEquals("3", say.optString("label"));
		assertEquals("请多指教", say.optString("content"));
		// Handing the create screen's result back makes the says tab reload, which puts the new
		// say first; the list grows from 4 to 5.
		back(main, create, c);
		waitFor(() -> titles(lv).size() == 5 && titles(lv).get(0).equals("新人报到"));
		((LinearLayout) main.findViewById(R.id.saytagcontent)).getChildAt(3).findViewById(R.id.tabsaybackimg).performClick();
		waitFor(() -> titles(lv).equals(Arrays.asList("新人报到", "第一次跟组合，请教")));
	}

	@Test
	public void readSayAndItsComments() {
		ListView lv = sayTab("13800000002");
		// Row 3 is the oldest of the four says, which is say 1.
		tap(lv, 3);
		Intent i = nextStarted(main);
		assertEquals("1", i.getStringExtra("sayid"));
		assertEquals("other", i.getStringExtra("owner"));
		SayDetailActivity d = start(SayDetailActivity.class, i);
		ListView dl = list(d, R.id.saydetaillist);
		// Three rows: the say's head row plus its two comments.
		waitFor(() -> rows(dl) == 3);
		View head = row(dl, 0);
		assertEquals("今天大盘怎么看", text(head, R.id.saydtitleTxt));
		assertEquals("张伟", text(head, R.id.saydusernameTxt));
		assertEquals("股市杂谈", text(head, R.id.saydtabTxt));
		assertEquals("发布于：2024-05-06 09:40", text(head, R.id.saydtimeTxt));
		assertEquals("早盘放量上攻，午后回落，大家觉得明天还能涨吗？", text(head, R.id.saydcontentTxt));
		assertEquals("评论数：2", text(head, R.id.saydtalknumTxt));
		assertEquals(View.VISIBLE, head.findViewById(R.id.saydvipimg).getVisibility());
		// The empty-comments hint is hidden because this say has comments; the picture test shows
		// it visible at a count of 0.
		assertEquals(View.GONE, head.findViewById(R.id.shafatishiTxt).getVisibility());
		assertEquals(View.GONE, head.findViewById(R.id.saydimg1).getVisibility());
		// The like count sits outside the list, on the detail screen's own bar.
		assertEquals("2", text(d, R.id.sayheartTxt));
		View c = row(dl, 1);
		assertEquals("王芳", text(c, R.id.nametxt));
		assertEquals("短线看反弹，中线还要观察", text(c, R.id.contenttxt));
		assertEquals("2024-05-06", text(c, R.id.timetxt));
		ViewGroup replies = (ViewGroup) c.findViewById(R.id.allMess);
		assertEquals(1, replies.getChildCount());
		// A nested reply reads as the replier's name, "@", the name replied to, then the text,
		// with nothing between the parts.
		assertEquals("李娜@王芳同意，中线不急", text(replies.getChildAt(0), R.id.txtone));
		assertEquals("张伟@李娜希望如此", text(((ViewGroup) row(dl, 2).findViewById(R.id.allMess)).getChildAt(0), R.id.txtone));
		pullToRefresh(dl);
		// Right after the pull only the header and footer remain; the wait below then sees the
		// head row and both comments come back.
		assertEquals(2, dl.getCount());
		waitFor(() -> rows(dl) == 3);
		click(d, R.id.saydbackbtn);
		assertTrue(d.isFinishing());
		// Leaving without changes returns RESULT_CANCELED, so the parent has no cause to reload.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(d).getResultCode());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // Fresco decodes into a reused bitmap, which only the native BitmapFactory honours
	public void viewPicturesFullScreenAndSaveOne() throws Exception {
		login("13800000002", "123456");
		SayDetailActivity d = detail("3", "other", 1);
		View head = row(list(d, R.id.saydetaillist), 0);
		assertEquals(View.VISIBLE, head.findViewById(R.id.saydimg2).getVisibility());
		assertEquals(View.GONE, head.findViewById(R.id.saydimg3).getVisibility());
		// Say 3 has two pictures, 320 and 480 pixels wide. The test waits for both to be decoded
		// before it opens the viewer.
		waitFor(() -> draweeWidth(d.findViewById(R.id.saydimg1)) == 320 && draweeWidth(d.findViewById(R.id.saydimg2)) == 480);
		// Say 3 has no comments, so the count reads 0 and the hint row is shown.
		assertEquals("评论数：0", text(head, R.id.saydtalknumTxt));
		assertEquals(View.VISIBLE, head.findViewById(R.id.shafatishiTxt).getVisibility());
		head.findViewById(R.id.saydimg2).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// The viewer opens on the clicked picture, so clicking the second of two shows "2/2".
		assertEquals("2/2", text(pop.getContentView(), R.id.pageTxt));
		ViewGroup pager = (ViewGroup) popup(R.id.viewpager);
		// Idling the main looper lets the pager lay out its pages and start their loads before the
		// polling begins.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitFor(() -> shownWidth(pager) == 480);
		popup(R.id.saveimgbtn).performClick();
		waitForToast("图片已保存");
		// The saved picture is written under the TianTian directory of external storage as a
		// non-empty .jpg; exactly one file means one save made one file.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "TianTian").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
		// A click on the viewer's content closes it.
		pop.getContentView().performClick();
		assertFalse(pop.isShowing());
	}

	/** With the first picture slot empty, the second picture opens as the first of one. */
	@Test
	public void pictureAfterAnEmptySlotOpensItself() throws Exception {
		// Blanking img1 leaves img2 as the only picture. The viewer then counts one picture and
		// opens on it, rather than counting the empty slot.
		server.store.byId("says", "3").put("img1", "");
		login("13800000002", "123456");
		SayDetailActivity d = detail("3", "other", 1);
		row(list(d, R.id.saydetaillist), 0).findViewById(R.id.saydimg2).performClick();
		assertEquals("1/1", ((TextView) popup(R.id.pageTxt)).getText().toString());
	}

	/** A swipe before the first picture has loaded: each page gets its own; a picture seen once opens from memory. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void picturesLandOnTheirOwnPagesAndOpenAgainOffline() {
		login("13800000002", "123456");
		View head = row(list(detail("3", "other", 1), R.id.saydetaillist), 0);
		head.findViewById(R.id.saydimg2).performClick();
		ViewPager pager = (ViewPager) popup(R.id.viewpager);
		// Switching to page 0 straight away, before either load has finished, checks that a late
		// bitmap still lands on its own page.
		pager.setCurrentItem(0);
		waitFor(() -> pageWidth(pager, 0) == 320 && pageWidth(pager, 1) == 480);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		// With the server down, reopening the viewer can only get the picture from what was loaded
		// earlier.
		server.stop();
		head.findViewById(R.id.saydimg2).performClick();
		ViewGroup again = (ViewGroup) popup(R.id.viewpager);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(480, pageWidth(again, 1));
	}

	/** The width of the picture on the viewer's page number page, 0 when it has none. */
	private static int pageWidth(ViewGroup pager, int page) {
		// Pages are matched by the Integer tag set on each page's image, because the pager's
		// children do not have to be in page order.
		for (int k = 0; k < pager.getChildCount(); k++) {
			ImageView iv = (ImageView) pager.getChildAt(k).findViewById(R.id.otherbig);
			Drawable dr = iv.getDrawable();
			// A BitmapDrawable can carry a null bitmap, so a page counts as loaded only once it
			// has one.
			if (Integer.valueOf(page).equals(iv.getTag()) && dr instanceof BitmapDrawable && ((BitmapDrawable) dr).getBitmap() != null) {
				return ((BitmapDrawable) dr).getBitmap().getWidth();
			}
		}
		return 0;
	}

	/** The width of the picture a SimpleDraweeView shows once Fresco has loaded it, 0 before. */
	private static int draweeWidth(View drawee) {
		return bitmapWidth(((SimpleDraweeView) drawee).getHierarchy().getTopLevelDrawable());
	}

	/**
	 * The walk goes down Fresco's drawable hierarchy: parents wrap one child and array drawables
	 * hold layers. The largest width found wins, so placeholder layers count as 0 and cannot hide
	 * the real image. Any other drawable kind gives 0.
	 */
	private static int bitmapWidth(Drawable d) {
		if (d instanceof BitmapDrawable) {
			return ((BitmapDrawable) d).getBitmap().getWidth();
		}
		if (d instanceof DrawableParent) {
			return bitmapWidth(((DrawableParent) d).getDrawable());
		}
		int w = 0;
		for (int k = 0; d instanceof ArrayDrawable && k < ((ArrayDrawable) d).getNumberOfLayers(); k++) {
			w = Math.max(w, bitmapWidth(((ArrayDrawable) d).getDrawable(k)));
		}
		return w;
	}

	/** The width of the picture shown on any page of the viewer, 0 when none is. */
	private static int shownWidth(ViewGroup pager) {
		// The first page whose image has a bitmap wins, so this fits a viewer where only one
		// picture has loaded so far.
		for (int k = 0; k < pager.getChildCount(); k++) {
			ImageView iv = (ImageView) pager.getChildAt(k).findViewById(R.id.otherbig);
			if (iv.getDrawable() instanceof BitmapDrawable) {
				return ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth();
			}
		}
		return 0;
	}

	@Test
	public void commentOnSayAndReplyToComment() {
		login("13800000002", "123456");
		SayDetailActivity d = detail("1", "other", 3);
		ListView dl = list(d, R.id.saydetaillist);
		// Whitespace-only input is refused before any request, with a toast that is shown at once.
		type(d, R.id.saymess_kuang, "   ");
		click(d, R.id.saycallbtn);
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		type(d, R.id.saymess_kuang, "好文");
		click(d, R.id.saycallbtn);
		// Two clicks in a row must store only one comment, which the check on the store below
		// confirms.
		click(d, R.id.saycallbtn);
		waitForToast("发送成功");
		waitFor(() -> rows(dl) == 4);
		assertEquals(1, server.store.all("say_comments", "content", "好文").size());
		assertEquals("", text(d, R.id.saymess_kuang));
		// New comments go to the top, just under the head row, and the head's comment count rises
		// from 2 to 3.
		assertEquals("李娜", text(row(dl, 1), R.id.nametxt));
		assertEquals("好文", text(row(dl, 1), R.id.contenttxt));
		assertEquals("评论数：3", text(row(dl, 0), R.id.saydtalknumTxt));
		// Tapping comment row 2 makes the next send a reply to that comment, and the input's hint
		// names the person being answered.
		tap(dl, 2);
		assertEquals("回复王芳", ((EditText) d.findViewById(R.id.saymess_kuang)).getHint().toString());
		send(d, "谢谢", "发送成功");
		JSONObject reply = server.store.find("say_subreplies", "content", "谢谢");
		// The reply is stored against comment 2, from user 2 to user 3, who wrote that comment.
		assertEquals("2", reply.optString("comment"));
		assertEquals("2", reply.optString("user"));
		assertEquals("3", reply.optString("touser"));
		waitFor(() -> rows(dl) == 4 && ((ViewGroup) row(dl, 2).findViewById(R.id.allMess)).getChildCount() == 2);
		assertEquals("李娜@王芳谢谢", text(((ViewGroup) row(dl, 2).findViewById(R.id.allMess)).getChildAt(1), R.id.txtone));
	}

	/** A comment that failed can be sent again; a reply the server refuses is not shown as sent. */
	@Test
	public void failedSendsCanBeRetriedAndRefusedRepliesKeepTheirText() throws Exception {
		login("13800000002", "123456");
		SayDetailActivity d = detail("1", "other", 3);
		ListView dl = list(d, R.id.saydetaillist);
		// The failed send must leave the screen able to send the same text again at once.
		offline(() -> send(d, "好文", "网络不给力"));
		send(d, "好文", "发送成功");
		waitFor(() -> rows(dl) == 4);
		tap(dl, 2);
		// The comment being answered is removed on the server only, so the server refuses the
		// reply.
		server.store.table("say_comments").remove(server.store.byId("say_comments", "2"));
		ShadowToast.reset();
		type(d, R.id.saymess_kuang, "谢谢");
		click(d, R.id.saycallbtn);
		awaitReply(d.otherHandler, 0);
		// No toast appears and the typed text stays, so the user can see that the reply was not
		// sent.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("谢谢", text(d, R.id.saymess_kuang));
	}

	@Test
	public void likeUnlikeCollectUncollect() {
		login("13800000002", "123456");
		SayDetailActivity d = detail("1", "other", 3);
		assertEquals("2", text(d, R.id.sayheartTxt));
		// This account had already liked say 1, so the first click unlikes it (2 becomes 1) and
		// the second click likes it again.
		click(d, R.id.sayheartbtn);
		waitForToast("已取消点赞");
		assertEquals("1", text(d, R.id.sayheartTxt));
		assertEquals(1, server.store.all("say_likes", "say", "1").size());
		click(d, R.id.sayheartbtn);
		waitForToast("已点赞");
		assertEquals("2", text(d, R.id.sayheartTxt));
		assertEquals(2, server.store.all("say_likes", "say", "1").size());
		// For a say the user doesn't own, the right button toggles collect, and the my-collects
		// screen shows the change.
		click(d, R.id.saydrightbtn);
		waitForToast("已收藏");
		mySays("collect", "今天大盘怎么看", "第一次跟组合，请教");
		click(d, R.id.saydrightbtn);
		waitForToast("已取消收藏");
		mySays("collect", "第一次跟组合，请教");
	}

	/** Like, collect and edit do nothing while the say has not loaded. */
	@Test
	public void likeCollectAndEditWaitForTheSay() {
		login("13800000002", "123456");
		// With the server stopped the say never loads, so each button must ignore clicks rather
		// than act on missing data.
		server.stop();
		SayDetailActivity d = start(SayDetailActivity.class, new Intent().putExtra("sayid", "1").putExtra("owner", "other"));
		click(d, R.id.sayheartbtn);
		click(d, R.id.saydrightbtn);
		// The buttons are still enabled, so a click made before loading does not lock them.
		assertTrue(d.findViewById(R.id.sayheartbtn).isEnabled() && d.findViewById(R.id.saydrightbtn).isEnabled());
		SayDetailActivity mine = start(SayDetailActivity.class, new Intent().putExtra("sayid", "1").putExtra("owner", "me"));
		click(mine, R.id.saydrightbtn);
		popup(R.id.sayeditbtn).performClick();
		// Edit must not open an editor for a say that has not loaded.
		assertNull(nextStarted(mine));
	}

	@Test
	public void editOwnSay() {
		login("13800000001", "123456");
		SayDetailActivity d = detail("1", "me", 3);
		click(d, R.id.saydrightbtn);
		popup(R.id.sayeditbtn).performClick();
		Intent e = nextStarted(d);
		EditSayActivity ed = start(EditSayActivity.class, e);
		assertEquals("今天大盘怎么看", text(ed, R.id.saytitleedit));
		Spinner labels = (Spinner) ed.findViewById(R.id.labelspinner);
		waitFor(() -> labels.getCount() == 6);
		// The editor starts on the say's current label; selecting index 1 then stores label id
		// "2".
		assertEquals("股市杂谈", labels.getSelectedItem());
		labels.setSelection(1);
		type(ed, R.id.saytitleedit, "今天大盘怎么看（更新）");
		type(ed, R.id.saycontentedit, "午后翻红");
		click(ed, R.id.base_rightbtn);
		waitForToast("提交成功");
		JSONObject say = server.store.byId("says", "1");
		assertEquals("今天大盘怎么看（更新）", say.optString("title"));
		assertEquals("2", say.optString("label"));
		assertEquals("午后翻红", say.optString("content"));
		// The result handed back makes the detail screen reload with the new title, label and
		// content.
		back(d, e, ed);
		ListView dl = list(d, R.id.saydetaillist);
		waitFor(() -> rows(dl) == 3 && text(row(dl, 0), R.id.saydtitleTxt).equals("今天大盘怎么看（更新）"));
		assertEquals("个股分析", text(row(dl, 0), R.id.saydtabTxt));
		assertEquals("午后翻红", text(row(dl, 0), R.id.saydcontentTxt));
	}

	@Test
	public void deleteOwnSay() throws Exception {
		// This collect points at the say deleted below, so the collect list later shows that a
		// deleted say drops out of it.
		server.store.insert("say_collects", new JSONObject().put("user", "1").put("say", "4").put("date", "2024-05-10T08:00:00"));
		ListView lv = sayTab("13800000001");
		((LinearLayout) main.findViewById(R.id.saytagcontent)).getChildAt(5).findViewById(R.id.tabsaybackimg).performClick();
		waitFor(() -> titles(lv).equals(Arrays.asList("激进型组合这周收益不错")));
		deleteFirst(main, lv);
		assertNull(server.store.byId("says", "4"));
		waitFor(() -> shown(lv) == 0);
		Activity m = mySays("create", "今天大盘怎么看");
		ListView mine = list(m, R.id.mysaylist);
		m.findViewById(R.id.mycollect).performClick();
		// The collect list keeps only say 2 once say 4 is gone, even though its collect row
		// remains in the store.
		waitFor(() -> titles(mine).equals(Arrays.asList("银行股值得长期拿吗")));
		m.findViewById(R.id.mycreate).performClick();
		waitFor(() -> titles(mine).equals(Arrays.asList("今天大盘怎么看")));
		// The same delete helper works from the my-says screen; this is the account's last own
		// say, so the list ends up empty.
		deleteFirst(m, mine);
		waitFor(() -> shown(mine) == 0);
	}

	@Test
	public void mySaysAndMyCollectedSays() {
		login("13800000001", "123456");
		main = start(MainActivity.class);
		// The me tab is built lazily, so the test waits for its "my says" entry to exist before
		// clicking it.
		main.findViewById(R.id.tab_me).performClick();
		waitFor(() -> main.findViewById(R.id.daysayrel) != null);
		main.findViewById(R.id.daysayrel).performClick();
		Intent i = nextStarted(main);
		assertEquals(MyDaySayActivity.class.getName(), i.getComponent().getClassName());
		MyDaySayActivity m = start(MyDaySayActivity.class, i);
		ListView lv = list(m, R.id.mysaylist);
		waitFor(() -> titles(lv).equals(Arrays.asList("激进型组合这周收益不错", "今天大盘怎么看")));
		m.findViewById(R.id.mycollect).performClick();
		waitFor(() -> titles(lv).equals(Arrays.asList("银行股值得长期拿吗")));
		assertEquals("李娜", text(row(lv, 0), R.id.saydayusernameTxt));
		tap(lv, 0);
		Intent other = nextStarted(m);
		assertEquals("2", other.getStringExtra("sayid"));
		assertEquals("other", other.getStringExtra("owner"));
		m.findViewById(R.id.mycreate).performClick();
		waitFor(() -> rows(lv) == 2);
		tap(lv, 1);
		Intent mine = nextStarted(m);
		assertEquals("1", mine.getStringExtra("sayid"));
		assertEquals("me", mine.getStringExtra("owner"));
		m.findViewById(R.id.mycollect).performClick();
		waitFor(() -> rows(lv) == 1);
		// The collects are cleared on the server only, so the refresh must empty the collect list.
		server.store.table("say_collects").clear();
		pullToRefresh(lv);
		assertEquals(2, lv.getCount());
		waitFor(() -> shown(lv) == 0);
		// Switching to creates and then back to collects must reload each list, so the empty
		// collect list does not come back stale.
		m.findViewById(R.id.mycreate).performClick();
		waitFor(() -> rows(lv) == 2);
		m.findViewById(R.id.mycollect).performClick();
		waitFor(() -> shown(lv) == 0);
	}

	/** A failed pull-up on my says asks for the same page again on the next pull. */
	@Test
	public void failedPullUpOnMySaysAsksForThatPageAgain() throws Exception {
		// User 3 ends up with 13 own says: the 12 added here and one seeded.
		for (int n = 10; n < 22; n++) {
			addSay("3", "说说" + n, "2024-06-" + n + "T08:00:00");
		}
		login("13800000003", "123456");
		MyDaySayActivity m = start(MyDaySayActivity.class, new Intent().putExtra("saytype", "create"));
		ListView lv = list(m, R.id.mysaylist);
		waitFor(() -> rows(lv) == 10);
		failedPullUp(lv);
		// The page after a failed pull-up is asked for again, giving 10 + 3 = 13; if the failure
		// had moved the page on, the retry would fetch an empty page and stay at 10.
		pullUp(lv);
		assertEquals(13, rows(lv));
	}

	@Test
	public void anotherUsersSays() throws Exception {
		// This say belongs to user 1, not user 2, so it must never appear on user 2's says list.
		addSay("1", "不该出现", "2024-05-10T09:00:00");
		login("13800000001", "123456");
		Person_HomePage h = start(Person_HomePage.class,
				new Intent().putExtra("homepageid", "2").putExtra("perid", "2").putExtra("isfriend", "false"));
		ListView home = (ListView) h.findViewById(R.id.homelist);
		waitFor(() -> home.getAdapter() != null);
		// The home list's first row holds the "more says" button that opens this user's full says
		// list.
		home.getAdapter().getView(0, null, home).findViewById(R.id.createsaymorebtn).performClick();
		Intent i = nextStarted(h);
		assertEquals("2", i.getStringExtra("hisid"));
		HisSayActivity his = start(HisSayActivity.class, i);
		ListView lv = list(his, R.id.saylist);
		waitFor(() -> titles(lv).equals(Arrays.asList("银行股值得长期拿吗")));
		assertEquals("李娜", text(row(lv, 0), R.id.saydayusernameTxt));
		tap(lv, 0);
		Intent d = nextStarted(his);
		assertEquals("2", d.getStringExtra("sayid"));
		assertEquals("other", d.getStringExtra("owner"));
	}

	/** [pull]: pull-up loads the next page of 10 and appends; an empty page changes nothing. */
	@Test
	public void listsPageByPullUp() throws Exception {
		// Adds 12 says, 4 seeded plus 12 makes 16 in all, and 12 comments on say 3, which has none
		// seeded.
		for (int n = 10; n < 22; n++) {
			addSay("3", "说说" + n, "2024-06-" + n + "T08:00:00");
			server.store.insert("say_comments", new JSONObject().put("say", "3").put("user", "2").put("content", "评" + n)
					.put("date", "2024-06-" + n + "T09:00:00").put("is_read", "true"));
		}
		ListView lv = sayTab("13800000002");
		assertEquals(10, rows(lv));
		// The first page shows the 10 newest; the say dated latest comes first.
		assertEquals("说说21", titles(lv).get(0));
		failedPullUp(lv);
		pullUp(lv);
		// The second page brings the remaining 6 (10 + 6 = 16), with the oldest seeded say last,
		// at index 15.
		assertEquals(16, rows(lv));
		assertEquals("今天大盘怎么看", titles(lv).get(15));
		pullUp(lv);
		// A third pull gets an empty page, and the list stays at 16.
		assertEquals(16, rows(lv));
		// The detail shows the head row plus the first 10 comments, which makes 11 rows.
		SayDetailActivity d = detail("3", "other", 11);
		ListView dl = list(d, R.id.saydetaillist);
		failedPullUp(dl);
		pullUp(dl);
		// The next comment page brings the last 2 (11 + 2 = 13); comments run newest first, so the
		// earliest added one ends up last.
		assertEquals(13, rows(dl));
		assertEquals("评10", text(row(dl, 12), R.id.contenttxt));
		HisSayActivity his = start(HisSayActivity.class, new Intent().putExtra("hisid", "3"));
		ListView hl = list(his, R.id.saylist);
		waitFor(() -> rows(hl) == 10);
		pullUp(hl);
		// User 3's list holds 12 added says plus one seeded; 10 come on the first page and 3 on
		// the next.
		assertEquals(13, rows(hl));
		assertEquals("第一次跟组合，请教", titles(hl).get(12));
	}

	/** Replying from a nested reply row, and more than 3 replies collapsing behind "显示全部N条留言". */
	@Test
	public void nestedRepliesCollapseAndCanBeAnswered() throws Exception {
		// Comment 1 already has one reply, so these three make four. They are added in the order
		// users 2, 3, 1, so nested row 1 is user 2's.
		for (String u : new String[] {"2", "3", "1"}) {
			server.store.insert("say_subreplies", new JSONObject().put("comment", "1").put("user", u).put("touser", "1")
					.put("content", "再说" + u).put("date", "2024-05-06T13:00:00").put("is_read", "true"));
		}
		login("13800000003", "123456");
		SayDetailActivity d = detail("1", "other", 3);
		ListView dl = list(d, R.id.saydetaillist);
		View c = row(dl, 2);
		ViewGroup replies = (ViewGroup) c.findViewById(R.id.allMess);
		// Only three replies show at first, and a link offers all four.
		assertEquals(3, replies.getChildCount());
		TextView all = (TextView) c.findViewById(R.id.Messliu);
		assertEquals(View.VISIBLE, all.getVisibility());
		assertEquals("显示全部4条留言", all.getText().toString());
		all.performClick();
		// The row is rebuilt because the expand click changes the adapter's data, not the row view
		// built earlier.
		c = row(dl, 2);
		assertEquals(4, ((ViewGroup) c.findViewById(R.id.allMess)).getChildCount());
		assertEquals(View.GONE, c.findViewById(R.id.Messliu).getVisibility());
		((ViewGroup) c.findViewById(R.id.allMess)).getChildAt(1).findViewById(R.id.meslin).performClick();
		assertEquals("回复李娜", ((EditText) d.findViewById(R.id.saymess_kuang)).getHint().toString());
		// Answering a nested reply stores a reply on the same comment, 1, addressed to that
		// reply's author, user 2.
		send(d, "收到", "发送成功");
		JSONObject reply = server.store.find("say_subreplies", "content", "收到");
		assertEquals("1", reply.optString("comment"));
		assertEquals("3", reply.optString("user"));
		assertEquals("2", reply.optString("touser"));
	}

	/** Failure branches: blank post refused, like/collect/delete of a say that is gone, network down. */
	@Test
	public void failuresAreReported() {
		login("13800000001", "123456");
		CreateSayActivity c = start(CreateSayActivity.class);
		type(c, R.id.saytitleedit, "只有标题");
		click(c, R.id.base_rightbtn);
		// A title without content is refused before any request, so nothing reaches the store.
		assertEquals("标题和内容不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(server.store.find("says", "title", "只有标题"));
		SayDetailActivity other = detail("2", "other", 2);
		SayDetailActivity mine = detail("4", "me", 1);
		// The says are cleared after both screens have loaded, so each action below finds the say
		// gone on the server.
		server.store.table("says").clear();
		click(other, R.id.sayheartbtn);
		// This account had liked say 2, so the click tries to unlike it and reports "取消点赞失败"; the
		// button is enabled again afterwards.
		waitForToast("取消点赞失败");
		assertTrue(other.findViewById(R.id.sayheartbtn).isEnabled());
		click(other, R.id.saydrightbtn);
		waitForToast("取消收藏失败");
		click(mine, R.id.saydrightbtn);
		popup(R.id.saydeletebtn).performClick();
		popup(R.id.surebtn).performClick();
		waitForToast("删除失败");
		// A failed delete keeps the detail screen open.
		assertFalse(mine.isFinishing());
		server.stop();
		click(mine, R.id.sayheartbtn);
		// With the server down the like request fails with the network toast, and the button is
		// enabled again afterwards.
		waitForToast("网络不给力");
		assertTrue(mine.findViewById(R.id.sayheartbtn).isEnabled());
	}
}
