/*
 * Exercises the personal-centre screens (Me tab, home pages, fans and following lists, user
 * search, profile editing, coins, sharing, feedback and settings) against the stub server. Most
 * tests log in, open a screen, click a view, take the intent that screen started through
 * nextStarted or follow(), and start the next activity with that intent. Results go back through
 * the shadow activity's receiveResult, and server effects are checked in server.store tables.
 * Several tests rely on shared state that outlives a single screen: UrlVO's saved share data, the
 * static UrlVO.Host_Url, which is pointed at an unreachable port to force failures, and the static
 * ShareSDK answer.
 */
package raltania.com.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;

/** The personal centre (Me tab, home pages, follow lists, profile, coins, feedback, settings). */
public class MeTest extends AppTestBase {

	/**
	 * Reads a TextView's text by id; a view that is not a TextView fails with a
	 * ClassCastException.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static View row(ListView l, int pos) {
		// Passing a null convertView makes the adapter build a fresh row that is not attached to
		// the list. This works for positions that are not on screen, such as 16, and shows the
		// adapter's state at the moment of the call.
		return l.getAdapter().getView(pos, null, l);
	}

	private MainActivity meTab() {
		// Opens MainActivity and switches to the Me tab.
		MainActivity main = start(MainActivity.class);
		((RadioButton) main.findViewById(R.id.tab_me)).performClick();
		// Waits until the name view shows something other than its placeholder, which only happens
		// once the profile has loaded.
		waitFor(() -> main.findViewById(R.id.nametxt) != null && !text(main, R.id.nametxt).equals("昵称"));
		return main;
	}

	/** Starts the screen the activity has just opened. */
	private <T extends Activity> T follow(Activity from, Class<T> cls) {
		// Fails at once if the intent just started is for another class, so the following start()
		// never opens the wrong screen.
		Intent i = nextStarted(from);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return start(cls, i);
	}

	private ListView loaded(Activity a, int id) {
		ListView l = (ListView) a.findViewById(id);
		// A list that stays empty never satisfies this wait, so tests that expect no rows wait on
		// the adapter count directly.
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
		return l;
	}

	private boolean follows(String user, String friend) {
		// Scans every follows row of the user for the friend id; true if any one matches, so
		// duplicate rows do no harm.
		for (JSONObject f : server.store.all("follows", "user", user)) {
			if (f.optString("friend").equals(friend)) {
				return true;
			}
		}
		return false;
	}

	private View popup() {
		PopupWindow p = shadowOf((android.app.Application) context).getLatestPopupWindow();
		// Asserts that the latest popup is still showing before its content is returned, so a
		// popup that closed too early fails the test here.
		assertTrue(p.isShowing());
		return p.getContentView();
	}

	/** The Me tab shows my profile and counts. */
	@Test
	public void meTabShowsProfile() {
		login("13800000001", "123456");
		MainActivity main = meTab();
		assertEquals("张伟", text(main, R.id.nametxt));
		assertEquals("每天看组合", text(main, R.id.contenttxt));
		assertEquals("2", text(main, R.id.collecttxt));
		assertEquals("1", text(main, R.id.foucstxt));
		assertEquals("2", text(main, R.id.fanstxt));
		// A phone login leaves "stupthree" at "false"; the third-party login in
		// bindPhoneToThirdPartyAccount sets it to "true".
		assertEquals("false", UrlVO.getShareData("stupthree", context));
	}

	/** My own home page from the Me avatar, and another user's page with their portfolio comments. */
	@Test
	public void homePages() {
		login("13800000001", "123456");
		MainActivity main = meTab();
		click(main, R.id.headiconbg);
		Person_HomePage mine = follow(main, Person_HomePage.class);
		ListView list = loaded(mine, R.id.homelist);
		assertEquals("张伟", text(mine, R.id.nametxt));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.headvipimg).getVisibility());
		View head = row(list, 0);
		assertEquals("我发布的说说", text(head, R.id.createsaytxt));
		// The seeded user has two sayings, one collected saying and two top portfolios, each drawn
		// as a child of its own container.
		assertEquals(2, ((ViewGroup) head.findViewById(R.id.btcreatecontent)).getChildCount());
		assertEquals(1, ((ViewGroup) head.findViewById(R.id.btcollectcontent)).getChildCount());
		assertEquals(2, ((ViewGroup) head.findViewById(R.id.btcontent)).getChildCount());
		click(mine, R.id.compilelin);
		assertEquals(Person_Data.class.getName(), nextStarted(mine).getComponent().getClassName());
		// Deleting user 1's sayings and all saying collects lets the resumed page prove that it
		// fetched fresh data.
		server.store.table("says").removeIf(s -> s.optString("user").equals("1"));
		server.store.table("say_collects").clear();
		// The old adapter is kept so the wait can tell when onResume has installed a new one.
		Object before = list.getAdapter();
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(mine);
		ListView reloaded = list;
		waitFor(() -> reloaded.getAdapter() != before);
		head = row(list, 0);
		assertEquals(0, ((ViewGroup) head.findViewById(R.id.btcreatecontent)).getChildCount());
		assertEquals(0, ((ViewGroup) head.findViewById(R.id.btcollectcontent)).getChildCount());

		// perid "2" with "isfriend" "true" opens another user whom user 1 follows.
		Person_HomePage his = start(Person_HomePage.class, new Intent().putExtra("homepageid", "2").putExtra("perid", "2").putExtra("isfriend", "true"));
		list = loaded(his, R.id.homelist);
		assertEquals("李娜", text(his, R.id.nametxt));
		head = row(list, 0);
		assertEquals("他的说说", text(head, R.id.createsaytxt));
		assertEquals("讨论（1）", text(head, R.id.talltxt));
		// The header row plus one comment row.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("这个组合今天表现不错", text(row(list, 1), R.id.taotxt));
		// Clicking the comment row opens its portfolio.
		list.performItemClick(null, 1, 1);
		assertEquals("4", nextStarted(his).getStringExtra("zuheid"));
		click(his, R.id.compilelin);
		assertEquals("2", nextStarted(his).getStringExtra("recoid"));
		head.findViewById(R.id.createsaymorebtn).performClick();
		assertEquals("2", nextStarted(his).getStringExtra("hisid"));
		click(his, R.id.fanslin);
		Intent fans = nextStarted(his);
		// Joining both extras with "|" lets one assertion cover the page kind and the friend id.
		assertEquals("2|2", fans.getStringExtra("page") + "|" + fans.getStringExtra("friendid"));
		click(his, R.id.mecollect);
		assertEquals("1", nextStarted(his).getStringExtra("cuttid"));
		click(his, R.id.headicon);
		// Tapping the avatar popup is expected to dismiss it.
		popup().performClick();
		assertFalse(shadowOf((android.app.Application) context).getLatestPopupWindow().isShowing());
	}

	/** Follow and unfollow from a home page. */
	@Test
	public void followFromHomePage() {
		login("13800000001", "123456");
		Person_HomePage his = start(Person_HomePage.class, new Intent().putExtra("homepageid", "2").putExtra("perid", "3").putExtra("isfriend", "false"));
		loaded(his, R.id.homelist);
		click(his, R.id.base_rightbtn);
		// The wait needs both the server's follows row and the button's drawable to change, so
		// neither half can pass by itself.
		waitFor(() -> follows("1", "3") && icon(his) == R.drawable.focus_icon);
		click(his, R.id.base_rightbtn);
		waitFor(() -> !follows("1", "3") && icon(his) == R.drawable.focus_selector);
	}

	private static int icon(Activity a) {
		// Reads the resource id that the button's background drawable was built from.
		return shadowOf(a.findViewById(R.id.base_rightbtn).getBackground()).getCreatedFromResId();
	}

	/** Jobs 36 and 35: the fans list sorted A-Z by pinyin with letter headers, the letter bar, a follow box. */
	@Test
	public void fansListSortedWithLetterBar() throws Exception {
		login("13800000001", "123456");
		// Fifteen new fans: Bob, 阿明 and 9号, then Zed3 to Zed14. With the two seeded fans the list
		// has 17 rows.
		String[] names = {"Bob", "阿明", "9号"};
		for (int i = 0; i < 15; i++) {
			String id = server.store.insert("users", new JSONObject().put("name", i < 3 ? names[i] : "Zed" + i).put("img", "").put("is_admin_2", "false")).getString("id");
			server.store.insert("follows", new JSONObject().put("user", id).put("friend", "1"));
		}
		MainActivity main = meTab();
		click(main, R.id.fanslin);
		Person_Fans fans = follow(main, Person_Fans.class);
		assertEquals("粉丝", text(fans, R.id.base_title));
		ListView list = loaded(fans, R.id.fanslist);
		// Sorted by pinyin initial: 阿明 (A), Bob (B), 李娜 (L), 王芳 (W), then the twelve Zed rows at
		// positions 4 to 15. 9号 has no letter initial and comes last, at 16.
		String[] order = {"阿明", "Bob", "李娜", "王芳"};
		for (int i = 0; i < order.length; i++) {
			View r = row(list, i);
			assertEquals(order[i], text(r, R.id.username));
			assertEquals("ABLW".substring(i, i + 1), text(r, R.id.tagtxt));
		}
		assertEquals("9号", text(row(list, 16), R.id.username));
		// Row 5 shares its Z initial with row 4, so only the first row of each letter shows a
		// header.
		assertEquals(View.GONE, row(list, 5).findViewById(R.id.tagtxt).getVisibility());

		View bar = fans.findViewById(R.id.assort);
		// The bar has to be laid out before its height can be used for the touch below.
		waitFor(() -> bar.getHeight() > 0);
		View shown = list.getChildAt(0).findViewById(R.id.focuscheck);
		int[] boxAt = new int[2], barAt = new int[2];
		shown.getLocationInWindow(boxAt);
		bar.getLocationInWindow(barAt);
		// The follow box on a row must end at or before the bar's left edge, so the two do not
		// overlap.
		assertTrue(boxAt[0] + shown.getWidth() <= barAt[0]);
		// The touch lands 22.5/27 of the way down the bar; the wait below expects this to scroll
		// the list so that position 3, the W row, is at the top.
		float y = bar.getHeight() * 22.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		waitFor(() -> list.getFirstVisiblePosition() == 3);

		// Position 3 is 王芳, whom user 1 does not follow yet, so ticking the box must create a
		// follow of user 3.
		CheckBox box = (CheckBox) row(list, 3).findViewById(R.id.focuscheck);
		assertFalse(box.isChecked());
		box.performClick();
		waitFor(() -> follows("1", "3"));
		// Position 2 is 李娜, user 2; user 1 already follows her, so the home page opens with
		// "isfriend" "true".
		list.performItemClick(null, 2, 2);
		Intent home = nextStarted(fans);
		assertEquals("2", home.getStringExtra("perid"));
		assertEquals("true", home.getStringExtra("isfriend"));
	}

	/** The app closed while the Me tab's profile loads; the late reply is dropped. */
	@Test
	public void meTabClosedWhileLoading() throws Exception {
		login("13800000001", "123456");
		CountDownLatch asked = new CountDownLatch(1), hold = new CountDownLatch(1);
		// The profile request is held until the activity is destroyed, and then answers with a
		// different name.
		server.route("PersonData/", r -> {
			asked.countDown();
			hold.await();
			return new JSONObject().put("username", "晚到").put("userid", "1").put("userurl", "").put("userphone", "13800000001");
		});
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		click(c.get(), R.id.tab_me);
		waitFor(() -> asked.getCount() == 0);
		c.pause().stop().destroy();
		hold.countDown();
		// The sleep lets the held request finish after the screen is gone; the assertion below
		// checks that the late name was never saved.
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals("false", UrlVO.getShareData("username", context));
	}

	/** Jobs 36 and 37: the following list opens the user search; a search finds and follows a user, who then shows in the list. */
	@Test
	public void searchAndFollow() throws Exception {
		login("13800000001", "123456");
		MainActivity main = meTab();
		click(main, R.id.meperson);
		Person_Fans following = follow(main, Person_Fans.class);
		assertEquals("关注的人", text(following, R.id.base_title));
		ListView list = loaded(following, R.id.fanslist);
		// User 1 starts out following only one user.
		assertEquals(1, list.getAdapter().getCount());
		click(following, R.id.base_rightbtn);
		Person_FansSeek seek = follow(following, Person_FansSeek.class);
		ListView found = loaded(seek, R.id.seeklist);
		// Before any search, the search screen lists the two other users.
		assertEquals(2, found.getAdapter().getCount());
		type(seek, R.id.seekedit, "王");
		click(seek, R.id.seektxt);
		// Searching for "王" narrows the result to one row.
		waitFor(() -> found.getAdapter().getCount() == 1);
		View r = row(found, 0);
		assertEquals("王芳", text(r, R.id.nametxt));
		r.findViewById(R.id.mycheck).performClick();
		waitFor(() -> follows("1", "3"));
		found.performItemClick(null, 0, 0);
		assertEquals("3", nextStarted(seek).getStringExtra("perid"));
		type(seek, R.id.seekedit, "没有这个人");
		click(seek, R.id.seektxt);
		waitFor(() -> found.getAdapter().getCount() == 0);

		// "page" "1" opens the following list of user 1; it now has two entries, including the
		// user just followed.
		Person_Fans again = start(Person_Fans.class, new Intent().putExtra("page", "1").putExtra("friendid", "1"));
		list = loaded(again, R.id.fanslist);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("2", text(meTab(), R.id.foucstxt));
		ListView shown = list;
		// Waits until both rows are laid out, then gives pending work a moment to settle before
		// the row's box is clicked.
		waitFor(() -> shown.getChildCount() == 2);
		Thread.sleep(300);
		View wang = list.getChildAt(1);
		assertEquals("王芳", text(wang, R.id.username));
		wang.findViewById(R.id.focuscheck).performClick();
		waitFor(() -> !follows("1", "3"));
		// Drawn again into the same view, the unticked box stays so.
		list.getAdapter().getView(1, wang, list);
		assertFalse(((CheckBox) wang.findViewById(R.id.focuscheck)).isChecked());
		// A fresh start of the same list reads the server again and must show the unfollow.
		assertEquals(1, loaded(start(Person_Fans.class, again.getIntent()), R.id.fanslist).getAdapter().getCount());

		// An unticked box stays so in a row view made anew, as the list does when it scrolls, and sends nothing.
		Person_FansSeek seek2 = start(Person_FansSeek.class, seek.getIntent());
		ListView found2 = loaded(seek2, R.id.seeklist);
		waitFor(() -> found2.getChildCount() == 2);
		// The order of the two results is not fixed, so the row holding 李娜 is found by its text.
		int li = text(found2.getChildAt(0), R.id.nametxt).equals("李娜") ? 0 : 1;
		found2.getChildAt(li).findViewById(R.id.mycheck).performClick();
		waitFor(() -> !follows("1", "2"));
		assertFalse(((CheckBox) row(found2, li).findViewById(R.id.mycheck)).isChecked());
		Thread.sleep(300);
		waitFor(() -> true);
		// Checked again after a pause, so a request sent late by the rebuilt row would still be
		// caught.
		assertFalse(follows("1", "2"));
	}

	/** Edit name, intro, e-mail (a bad one refused), sex and avatar, and see them after reload. */
	@Test
	public void editProfile() {
		login("13800000001", "123456");
		Person_Data data = start(Person_Data.class);
		waitFor(() -> text(data, R.id.nicktxt).equals("张伟"));
		// Each edit goes through Person_DataChange, and its result is handed back to Person_Data
		// by edit().
		edit(data, R.id.namerel, "新名字");
		edit(data, R.id.personrel, "简介");
		click(data, R.id.mailrel);
		Intent req = nextStarted(data);
		Person_DataChange change = start(Person_DataChange.class, req);
		assertEquals("修改邮箱", text(change, R.id.base_title));
		type(change, R.id.meedit, "bad@");
		click(change, R.id.base_rightbtn);
		// A malformed address only raises a toast and keeps the edit screen open.
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(change.isFinishing());
		type(change, R.id.meedit, "a@b.cn");
		click(change, R.id.base_rightbtn);
		// Hands the edit screen's result back to Person_Data by hand, as the system would on
		// return.
		shadowOf(data).receiveResult(req, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
		click(data, R.id.womancheck);

		click(data, R.id.headiconrel);
		req = nextStarted(data);
		change = start(Person_DataChange.class, req);
		click(change, R.id.headrel);
		// The picker path: ACTION_PICK, then a crop asking for a 250 px output, whose returned
		// bitmap becomes the new avatar.
		popup().findViewById(R.id.select_woman).performClick();
		Intent pick = shadowOf(change).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(change).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(change).getNextStartedActivity();
		assertEquals(250, crop.getIntExtra("outputX", 0));
		shadowOf(change).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)));
		click(change, R.id.base_rightbtn);
		shadowOf(data).receiveResult(req, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());

		click(data, R.id.savebtn);
		waitForToast("修改成功");
		assertTrue(data.isFinishing());
		JSONObject u = server.store.byId("users", "1");
		// All four saved fields are joined with "|", so one assertion covers them; sex "1" follows
		// from ticking womancheck.
		assertEquals("新名字|简介|a@b.cn|1", u.optString("name") + "|" + u.optString("intro") + "|" + u.optString("mail") + "|" + u.optString("sex"));
		// The uploaded avatar must be stored as media under the key the user row now points to.
		assertTrue(server.store.media.containsKey(u.optString("img")));

		Person_Data reload = start(Person_Data.class);
		waitFor(() -> text(reload, R.id.nicktxt).equals("新名字"));
		assertEquals("简介", text(reload, R.id.percontent));
		assertEquals("a@b.cn", text(reload, R.id.mailtxt));
		assertTrue(((CheckBox) reload.findViewById(R.id.womancheck)).isChecked());
		MainActivity main = meTab();
		assertEquals("新名字", text(main, R.id.nametxt));
	}

	/** A cancelled camera shot starts no crop. */
	@Test
	public void cancelledCameraStartsNoCrop() {
		// "medata" "1" opens the avatar editor directly, without going through Person_Data.
		Person_DataChange change = start(Person_DataChange.class, new Intent().putExtra("medata", "1"));
		click(change, R.id.headrel);
		popup().findViewById(R.id.select_man).performClick();
		Intent shot = nextStarted(change);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// mounted only now: Robolectric cannot scan the file the camera would write to
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(change).receiveResult(shot, Activity.RESULT_CANCELED, null);
		// A cancelled shot must not be followed by a crop intent, or by any other activity start.
		assertNull(nextStarted(change));
	}

	private void edit(Person_Data data, int rowId, String value) {
		// Opens the row's edit screen, types the value, confirms, and passes the result back to
		// Person_Data.
		click(data, rowId);
		Intent req = nextStarted(data);
		Person_DataChange change = start(Person_DataChange.class, req);
		type(change, R.id.meedit, value);
		click(change, R.id.base_rightbtn);
		shadowOf(data).receiveResult(req, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
	}

	/** Jobs 49-51 and 53: reserved dates, the coin screens, the coin guide and about us. */
	@Test
	public void staticScreens() {
		login("13800000001", "123456");
		MainActivity main = meTab();
		click(main, R.id.yudingrel);
		Person_Reserve reserve = follow(main, Person_Reserve.class);
		assertEquals("2016-05-03 激进型组合", text(row(loaded(reserve, R.id.reservelist), 0), R.id.contenttxt));

		click(main, R.id.moneyrel);
		Person_Money money = follow(main, Person_Money.class);
		click(money, R.id.taskrel);
		assertEquals(1, loaded(follow(money, Person_Money_Task.class), R.id.tasklist).getAdapter().getCount());
		click(money, R.id.recordrel);
		// The record list fills a page of 20 entries.
		assertEquals(20, loaded(follow(money, Person_Money_Record.class), R.id.recordlist).getAdapter().getCount());
		click(money, R.id.buyrel);
		Person_Money_Bug buy = follow(money, Person_Money_Bug.class);
		assertEquals("售价：9.9元", text(buy, R.id.pricetxt));
		android.view.ViewGroup rows = (ViewGroup) buy.findViewById(R.id.btncontent);
		((ViewGroup) rows.getChildAt(0)).getChildAt(2).performClick();
		assertEquals("售价：69元", text(buy, R.id.pricetxt));
		click(buy, R.id.paychoicetwo);
		// The two pay choices act as a pair: ticking the second clears the first.
		assertTrue(((CheckBox) buy.findViewById(R.id.paychoicetwo)).isChecked());
		assertFalse(((CheckBox) buy.findViewById(R.id.paychoice)).isChecked());

		click(main, R.id.zhinanrel);
		ListView guide = loaded(follow(main, Person_Guide.class), R.id.guidelist);
		assertEquals(2, guide.getAdapter().getCount());
		assertEquals("天天币怎么用", text(row(guide, 1), R.id.titletxt));

		click(main, R.id.relatedrel);
		Person_Related about = follow(main, Person_Related.class);
		click(about, R.id.callmebtn);
		View pop = popup();
		pop.performClick();
		assertFalse(shadowOf((android.app.Application) context).getLatestPopupWindow().isShowing());
	}

	/** Share the app from the Me tab. */
	@Test
	public void shareApp() {
		login("13800000001", "123456");
		MainActivity main = meTab();
		// Sets the result that the next share reports, so both a completed share and a cancelled
		// one can be driven.
		ShareSDK.answer = "complete";
		click(main, R.id.friendrel);
		popup().findViewById(R.id.share_wechat).performClick();
		waitForToast("分享成功");
		assertEquals(Wechat.NAME, ShareSDK.lastSharedTo);
		ShareSDK.answer = "cancel";
		click(main, R.id.friendrel);
		popup().findViewById(R.id.share_sina).performClick();
		waitForToast("分享取消");
	}

	/** Send feedback; an empty one is refused. */
	@Test
	public void feedback() {
		login("13800000001", "123456");
		MainActivity main = meTab();
		click(main, R.id.idearel);
		Person_Idea idea = follow(main, Person_Idea.class);
		// Input that is only spaces counts as empty and is refused without a request.
		type(idea, R.id.ideaedit, "   ");
		click(idea, R.id.base_rightbtn);
		assertEquals("请先输入一些内容吧！", ShadowToast.getTextOfLatestToast());
		type(idea, R.id.ideaedit, " 希望加夜间模式 ");
		click(idea, R.id.base_rightbtn);
		waitForToast("反馈成功");
		assertTrue(idea.isFinishing());
		// The stored content has its surrounding spaces trimmed.
		assertEquals("希望加夜间模式", server.store.table("feedback").get(0).optString("content"));
	}

	/** Jobs 55 and 56: settings show the password entry; each check of the change, a wrong old password, then log in with the new one. */
	@Test
	public void changePassword() {
		login("13800000001", "123456");
		// With "stupthree" "false" the account counts as a phone account, so the bind entry stays
		// hidden.
		UrlVO.saveShareData("stupthree", "false", context);
		Person_Set set = start(Person_Set.class);
		assertEquals(View.GONE, set.findViewById(R.id.boundtxt).getVisibility());
		click(set, R.id.changepasstxt);
		Person_Set_ChangePass pass = follow(set, Person_Set_ChangePass.class);
		// Each case fills the three fields and expects the first check that fails, in order: old
		// password missing, new one missing, length outside 6-16, repeat missing, repeat not
		// matching.
		String[][] cases = {{"", "", "", "请输入原始密码"}, {"123456", "", "", "请输入新密码"}, {"123456", "12345", "", "请输入6-16位密码"},
				{"123456", "1234567", "", "请再次输入新密码"}, {"123456", "1234567", "7654321", "输入新密码不一致"}};
		for (String[] c : cases) {
			type(pass, R.id.oldpasstxt, c[0]);
			type(pass, R.id.newpasstxt, c[1]);
			type(pass, R.id.newspassagintxt, c[2]);
			click(pass, R.id.finishbtn);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// newpasstxt still holds "1234567" from the last case, so only the old password and the
		// repeat are typed again.
		type(pass, R.id.oldpasstxt, "000000");
		type(pass, R.id.newspassagintxt, "1234567");
		click(pass, R.id.finishbtn);
		waitForToast("原密码错误");
		type(pass, R.id.oldpasstxt, "123456");
		click(pass, R.id.finishbtn);
		waitForToast("修改成功");
		// A successful change clears the saved session and sends the user back to ManLogin.
		assertEquals("false", UrlVO.getShareData("JSESSIONID", context));
		assertEquals(ManLogin.class.getName(), nextStarted(pass).getComponent().getClassName());
		// login() returns the user id, so only the new password can log in as user 1.
		assertEquals("1", login("13800000001", "1234567"));
	}

	/** Jobs 55 and 57: a third-party account sees the bind entry and binds a phone, then logs in with it. */
	@Test
	public void bindPhoneToThirdPartyAccount() {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("openid", "wx-42"));
		p.add(new BasicNameValuePair("openname", "微信用户"));
		UrLClient c = new UrLClient();
		// Registers a third-party account straight through the client, then stores its returned id
		// as the current "uid".
		assertEquals("success", c.Postlogin(UrlVO.Host_Url + UrlVO.StupThree_Url, p, context));
		String uid = new Json().getReturnValue(c.getInput(), "id");
		UrlVO.saveShareData("uid", uid, context);
		MainActivity main = meTab();
		// Opening the Me tab for this account turns "stupthree" to "true", which hides the
		// password entry and shows the bind entry.
		assertEquals("true", UrlVO.getShareData("stupthree", context));
		click(main, R.id.base_rightbtn);
		Person_Set set = follow(main, Person_Set.class);
		assertEquals(View.GONE, set.findViewById(R.id.changepasstxt).getVisibility());
		click(set, R.id.boundtxt);
		Person_Set_Bound bound = follow(set, Person_Set_Bound.class);
		click(bound, R.id.relatebtn);
		ManRegister reg = follow(bound, ManRegister.class);
		type(reg, R.id.loginphonetxt, "13900000009");
		click(reg, R.id.codetxt);
		waitFor(() -> server.store.codes.containsKey("13900000009"));
		// The verification code is read from the server's codes map, since nothing else in the
		// test can see it.
		type(reg, R.id.passwordtxt, server.store.codes.get("13900000009"));
		click(reg, R.id.nextbut);
		waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
		ManRegisterNext next = follow(reg, ManRegisterNext.class);
		type(next, R.id.loginphonetxt, "abc12345");
		type(next, R.id.passwordtxt, "abc12345");
		((CheckBox) next.findViewById(R.id.agreecheck)).setChecked(true);
		click(next, R.id.registerbut);
		waitForToast("关联成功");
		// Binding writes the phone number onto the existing third-party user, and that phone then
		// logs in to the same id.
		assertEquals("13900000009", server.store.byId("users", uid).optString("phone"));
		assertEquals(uid, login("13900000009", "abc12345"));
	}

	/** Jobs 58-60: clear the cache, check for an update against the server's version, log out. */
	@Test
	public void cacheUpdateAndLogout() throws Exception {
		login("13800000001", "123456");
		File junk = new File(context.getCacheDir(), "junk");
		// 2048 bytes in the cache directory shows as "2.00KB" before clearing and "0K" after.
		try (FileOutputStream out = new FileOutputStream(junk)) {
			out.write(new byte[2048]);
		}
		Person_Set set = start(Person_Set.class);
		assertTrue(text(set, R.id.versiontxt).startsWith("版本更新 V "));
		assertEquals("清理缓存2.00KB", text(set, R.id.cleartxt));
		click(set, R.id.cleartxt);
		assertEquals("清理缓存0K", text(set, R.id.cleartxt));
		assertFalse(junk.exists());

		click(set, R.id.versiontxt);
		waitForToast("已是最新版");
		// Raising the server's version makes the next check offer the APK as an ACTION_VIEW of the
		// server's media URL.
		server.store.table("version").get(0).put("version", "2");
		click(set, R.id.versiontxt);
		waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
		Intent view = nextStarted(set);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.url() + "media/app.apk", view.getDataString());

		click(set, R.id.quitbtn);
		assertEquals("false", UrlVO.getShareData("JSESSIONID", context));
		Intent out = nextStarted(set);
		assertEquals(ManLogin.class.getName(), out.getComponent().getClassName());
		// Logging out reopens ManLogin with FLAG_ACTIVITY_CLEAR_TOP.
		assertTrue((out.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/** When the profile request fails the Me tab says so and shows the profile cached by the last load. */
	@Test
	public void meTabFallsBackToCache() {
		login("13800000001", "123456");
		// The first load fills the cache that the failed load falls back on.
		meTab();
		// Port 1 on the loopback address refuses connections, so every request after this fails.
		UrlVO.Host_Url = "http://127.0.0.1:1/";
		MainActivity main = meTab();
		assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
		assertEquals("张伟", text(main, R.id.nametxt));
		assertEquals("2", text(main, R.id.fanstxt));
	}

	/** Jobs 34-36: list follow boxes show the viewer's own follows, the own row and own page offer no follow; top 3 by return. */
	@Test
	public void followFlagsAndTopPortfolios() throws Exception {
		login("13800000001", "123456");
		// User 3 follows user 2, and user 1 follows user 2 but not user 3.
		server.store.insert("follows", new JSONObject().put("user", "3").put("friend", "2"));
		// Four collects of user 1 give more than three portfolios to choose the top three from.
		for (String z : new String[] {"1", "2", "3", "5"}) {
			server.store.insert("zuhe_collects", new JSONObject().put("user", "1").put("zuhe", z).put("date", "2024-05-01T10:00:00"));
		}
		Person_Fans his = start(Person_Fans.class, new Intent().putExtra("page", "1").putExtra("friendid", "3"));
		ListView list = loaded(his, R.id.fanslist);
		View mine = row(list, 1), lina = row(list, 0);
		assertEquals("张伟", text(mine, R.id.username));
		// The row for the viewer, 张伟, has its follow box hidden.
		assertEquals(View.INVISIBLE, mine.findViewById(R.id.focuscheck).getVisibility());
		// The box shows whether the viewer follows the user, not whether the page's owner does:
		// user 1 follows 李娜.
		assertTrue(((CheckBox) lina.findViewById(R.id.focuscheck)).isChecked());

		// perid "1" is the viewer's own page, so follow and edit are hidden.
		Person_HomePage self = start(Person_HomePage.class, new Intent().putExtra("homepageid", "2").putExtra("perid", "1").putExtra("isfriend", "false"));
		assertEquals(View.INVISIBLE, self.findViewById(R.id.base_rightbtn).getVisibility());
		assertEquals(View.INVISIBLE, self.findViewById(R.id.compile_btn).getVisibility());
		ViewGroup top = (ViewGroup) row(loaded(self, R.id.homelist), 0).findViewById(R.id.btcontent);
		assertEquals(3, top.getChildCount());
		double last = Double.MAX_VALUE;
		for (int i = 0; i < 3; i++) {
			double rate = Double.parseDouble(text(top.getChildAt(i), R.id.addtxt).replace("%", ""));
			// The three top portfolios must come in non-increasing order of return.
			assertTrue(rate <= last);
			last = rate;
		}
		// Viewing the lists and the own page must not have added any follow.
		assertEquals(1, server.store.all("follows", "user", "1").size());
	}

	/** Jobs 34, 36, 37, 49, 52 and 56: logged out the screens open the login instead; offline, feedback and password change prompt for the network. */
	@Test
	public void loginGateAndOfflinePrompt() {
		// Logged out, each of these screens starts ManLogin instead of loading its content.
		Person_HomePage home = start(Person_HomePage.class, new Intent().putExtra("homepageid", "1").putExtra("perid", "1"));
		assertEquals(ManLogin.class.getName(), nextStarted(home).getComponent().getClassName());
		for (Class<? extends Activity> c : new Class[] {Person_FansSeek.class, Person_Reserve.class}) {
			assertEquals(ManLogin.class.getName(), nextStarted(start(c)).getComponent().getClassName());
		}
		Person_Fans fans = start(Person_Fans.class, new Intent().putExtra("page", "2").putExtra("friendid", "1"));
		assertEquals(ManLogin.class.getName(), nextStarted(fans).getComponent().getClassName());
		Person_Idea idea = start(Person_Idea.class);
		type(idea, R.id.ideaedit, "建议");
		click(idea, R.id.base_rightbtn);
		assertEquals(ManLogin.class.getName(), nextStarted(idea).getComponent().getClassName());

		login("13800000001", "123456");
		// With no active network, the send is stopped by a popup instead of a request.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(idea, R.id.base_rightbtn);
		assertEquals("请打开网络", text(popup(), R.id.popoutTxt));
		Person_Set_ChangePass pass = start(Person_Set_ChangePass.class);
		type(pass, R.id.oldpasstxt, "123456");
		type(pass, R.id.newpasstxt, "1234567");
		type(pass, R.id.newspassagintxt, "1234567");
		click(pass, R.id.finishbtn);
		assertEquals("请打开网络", text(popup(), R.id.popoutTxt));
		waitFor(() -> true);
		// Neither the feedback nor the new password may have reached the server.
		assertTrue(server.store.table("feedback").isEmpty());
		assertEquals("123456", server.store.byId("users", "1").optString("pwd"));
	}

	/** The nickname is capped at 32 (a Chinese character counts 2); a failed save says so and stays open. */
	@Test
	public void nicknameCapAndSaveFailure() {
		login("13800000001", "123456");
		Person_DataChange change = start(Person_DataChange.class, new Intent().putExtra("medata", "2").putExtra("nick", "张伟"));
		// Eighteen Chinese characters count as 36, so only the first sixteen, worth 32, are kept.
		type(change, R.id.meedit, "一二三四五六七八九十一二三四五六七八");
		assertEquals("一二三四五六七八九十一二三四五六", text(change, R.id.meedit));
		Person_Data data = start(Person_Data.class);
		waitFor(() -> text(data, R.id.nicktxt).equals("张伟"));
		// The save below has to fail because the host is unreachable.
		UrlVO.Host_Url = "http://127.0.0.1:1/";
		click(data, R.id.savebtn);
		// The failure toast text ends with a space, and the screen stays open so the user can try
		// again.
		waitForToast("网络访问异常 ");
		assertFalse(data.isFinishing());
	}
}
