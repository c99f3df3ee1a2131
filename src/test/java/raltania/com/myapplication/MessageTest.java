/*
 * Robolectric tests for the message tab and the screens it opens, each logging in as a seeded user
 * and then driving activities with clicks, typed text, direct listener calls and synthetic touch
 * gestures. Results are checked in two places: the flattened visible text of a window, from
 * screen, and the inherited server's store tables or the local conversation database. Many helpers
 * only chain these steps: entry clicks an entry row and takes the started intent, follow starts
 * the activity that intent names, and chatWith opens a chat and waits for its first load. Most
 * tests depend on the seeded users, messages and notices, so the counts they wait for come from
 * that data.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import DBPackage.SiPersonDBManager;
import DBPackage.SiPersonVO;
import urlget.UrlVO;

public class MessageTest extends AppTestBase {

	// ---- helpers ----

	/** Opens the main screen on the message tab and waits for its list (entry row + conversations). */
	private MainActivity openTab(int rows) {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.tab_message);
		// The null checks come first so the condition can be evaluated before the list or its
		// adapter exists; openTab(2) therefore waits for an adapter count of 5, the same number
		// repliesAfterClosing waits for by hand.
		waitFor(() -> list(main, R.id.messlist) != null && list(main, R.id.messlist).getAdapter() != null
				&& list(main, R.id.messlist).getAdapter().getCount() == rows + 3);
		return main;
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** All visible texts under a view, as the user sees them. */
	private static String texts(View v) {
		// A hidden view adds nothing, and neither do its children, so entry rows set to GONE never
		// appear in screen text.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Every TextView, including buttons and edit boxes, is followed by "|", so a check like
		// contains("王芳|") requires some view's text to end with that name rather than merely
		// contain it.
		StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Depth-first in child order, so texts appear in layout order.
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	private static String screen(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	private static View row(ListView l, int pos) {
		// A null convertView makes the adapter build a fresh row on every call, so the result
		// reflects adapter data rather than the row currently on screen; seekAndSwitches relies on
		// this.
		return l.getAdapter().getView(pos, null, l);
	}

	private static void tapRow(ListView l, int pos) {
		// Runs the list's item-click listener with a freshly built row and the adapter's id for
		// that position.
		l.performItemClick(row(l, pos), pos, l.getAdapter().getItemId(pos));
	}

	/** A pull-down gesture on a pull-to-refresh list. */
	private static void pull(ListView l) {
		// All three events share one timestamp; the finger moves from y=10 to y=600 at x=100, a
		// 590-pixel downward drag.
		long t = SystemClock.uptimeMillis();
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 600, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/** A pull-up gesture (load more) on a pull-to-refresh list. */
	private static void pullUp(ListView l) {
		// The same drag reversed, from y=600 up to y=10.
		long t = SystemClock.uptimeMillis();
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 10, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 10, 0));
	}

	/** Waits until no request thread of the screen runs, and runs the replies they posted. */
	private void settle(Class<?> screen) {
		// A request thread is recognised by its class being nested in the screen class (name
		// starting with "Screen$"), so only Thread subclasses declared inside that screen count.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(screen.getName() + "$")));
	}

	private static void deleteRow(MainActivity main, int pos) {
		ListView l = list(main, R.id.messlist);
		// The listener is called directly with pos as both position and id, then the newest popup
		// is taken, so the confirm popup must be the last one shown.
		l.getOnItemLongClickListener().onItemLongClick(l, row(l, pos), pos, pos);
		PopupWindow pop = shadowOf((android.app.Application) l.getContext().getApplicationContext()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.surebtn).performClick();
	}

	private Intent entry(MainActivity main, int id) {
		main.findViewById(id).performClick();
		// nextStarted yields null when nothing was started, as later tests assert with assertNull.
		return nextStarted(main);
	}

	private <T extends Activity> T follow(Intent i) {
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) classOf(i);
		return start(cls, i);
	}

	private static Class<?> classOf(Intent i) {
		try {
			return Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// Wraps the checked exception so helpers can be used inside lambdas.
			throw new RuntimeException(e);
		}
	}

	private List<JSONObject> messages(String from, String to) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		// Keeps table order, so get(0) and get(1) are the first and second stored messages in that
		// direction.
		for (JSONObject m : server.store.table("messages")) {
			// optString gives "" for a missing field, so rows lacking fromuser or touser never
			// match a non-empty id.
			if (m.optString("fromuser").equals(from) && m.optString("touser").equals(to)) {
				out.add(m);
			}
		}
		return out;
	}

	private Intent chatIntent(String id, String name) {
		// Every extra is a string, booleans included; image and date are left empty.
		return new Intent(context, Message_Chat.class).putExtra("recoid", id).putExtra("reconame", name).putExtra("recoimg", "")
				.putExtra("recounread", "false").putExtra("recodate", "").putExtra("recoisdelete", "true").putExtra("recosuper", "false");
	}

	private Message_Chat openChat(String id, String name) {
		return start(Message_Chat.class, chatIntent(id, name));
	}

	/** The chat once its first load is done. */
	private Message_Chat chatWith(String id, String name) {
		Message_Chat chat = openChat(id, name);
		// Waits only for an adapter, not for particular rows.
		waitFor(() -> ((ListView) chat.findViewById(R.id.meschatlist)).getAdapter() != null);
		return chat;
	}

	private void send(Message_Chat chat, String text) {
		type(chat, R.id.mess_kuang, text);
		click(chat, R.id.callbtn);
		// Blocks until the success toast, so a send that fails leaves this waiting.
		waitForToast("发送成功");
	}

	// ---- one test per job ----

	/** 38: a message from another user shows as a conversation in the tab and is kept in the local database. */
	@Test
	public void tabShowsConversations() {
		login("13800000003", "123456");
		// User 3 writes to user 2 first, so user 2's tab then holds exactly one conversation
		// (openTab(1) waits for 4 items).
		send(chatWith("2", "李娜"), "周末一起看盘");
		login("13800000002", "123456");
		MainActivity main = openTab(1);
		String s = screen(main);
		assertTrue(s, s.contains("王芳|") && s.contains("天天小助手|") && s.contains("天天说消息|"));
		// The tab load also wrote the conversation locally, with unread kept as the string "true".
		ArrayList<SiPersonVO> kept = new SiPersonDBManager(main).find();
		assertEquals(1, kept.size());
		assertEquals("3", kept.get(0).getUserid());
		assertEquals("true", kept.get(0).getIsunread());
	}

	/** 39: long-press, confirm: the conversation disappears, stays hidden and its messages are read. */
	@Test
	public void deleteConversation() {
		login("13800000001", "123456");
		MainActivity main = openTab(2);
		ListView l = list(main, R.id.messlist);
		// Row 2 is the conversation with user 3; the popup's question names that user.
		l.getOnItemLongClickListener().onItemLongClick(l, row(l, 2), 2, 2);
		PopupWindow pop = shadowOf((android.app.Application) context).getLatestPopupWindow();
		assertEquals("是否删除王芳", ((TextView) pop.getContentView().findViewById(R.id.popoutTxt)).getText().toString());
		pop.getContentView().findViewById(R.id.surebtn).performClick();
		// Deleting marks user 3's message to user 1 read on the server; the test waits for that
		// before checking the screen.
		waitFor(() -> "true".equals(messages("3", "1").get(0).optString("is_read")));
		assertFalse(screen(main).contains("王芳|"));
		click(main, R.id.tab_me);
		click(main, R.id.tab_message);
		// Leaving and re-entering the tab reloads it; 4 items means one conversation is left, and
		// the deleted one stays hidden.
		waitFor(() -> list(main, R.id.messlist).getAdapter().getCount() == 4);
		assertFalse(screen(main).contains("王芳|"));
		assertTrue(screen(main).contains("李娜|"));
	}

	/** 40: the receiver opens the conversation, reads both sides, cannot send an empty message and answers. */
	@Test
	public void chat() {
		login("13800000001", "123456");
		MainActivity main = openTab(2);
		// Row 3 is the conversation with user 2, as the recoid extra confirms.
		tapRow(list(main, R.id.messlist), 3);
		Intent i = nextStarted(main);
		assertEquals("2", i.getStringExtra("recoid"));
		Message_Chat chat = follow(i);
		waitFor(() -> screen(chat).contains("好的，我也关注一下|"));
		String s = screen(chat);
		assertTrue(s, s.contains("私信|") && s.contains("主要看激进型的|") && s.contains("张伟|") && s.contains("李娜|"));
		// Opening the chat marks user 2's second message to user 1 as read.
		assertEquals("true", messages("2", "1").get(1).optString("is_read"));
		// Spaces only count as empty: the warning toast shows and nothing new is stored.
		type(chat, R.id.mess_kuang, "   ");
		click(chat, R.id.callbtn);
		assertEquals("请先输入一些内容吧！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, messages("1", "2").size());
		send(chat, "明天见");
		// A successful send clears the input and stores the text as the second message from 1 to
		// 2.
		assertEquals("", ((TextView) chat.findViewById(R.id.mess_kuang)).getText().toString());
		assertEquals("明天见", messages("1", "2").get(1).optString("content"));
		waitFor(() -> screen(chat).contains("明天见|"));
	}

	/** 41: the assistant list opens; a tap shows a row's full text, a second tap folds it again. */
	@Test
	public void assistant() {
		login("13800000001", "123456");
		Message_Helper_News a = follow(entry(openTab(2), R.id.helperrel));
		ListView l = list(a, R.id.allcomlist);
		// getChildCount counts laid-out row views, so 2 means both rows are on screen.
		waitFor(() -> l.getAdapter() != null && l.getChildCount() == 2);
		String s = screen(a);
		assertTrue(s, s.contains("天天小助手|") && s.contains("天天说现在支持收藏和点赞，快去看看吧。|"));
		TextView content = (TextView) l.getChildAt(0).findViewById(R.id.contenttxt);
		l.performItemClick(l.getChildAt(0), 0, 0);
		// The first tap lifts the line limit to 1000000, the second folds it back to 1.
		assertEquals(1000000, content.getMaxLines());
		l.performItemClick(l.getChildAt(0), 0, 0);
		assertEquals(1, content.getMaxLines());
	}

	/** 42: the reminder list shows my collected portfolios that have expired. */
	@Test
	public void reminders() {
		login("13800000001", "123456");
		Message_Helper_News a = follow(entry(openTab(2), R.id.remindbgrel));
		waitFor(() -> list(a, R.id.allcomlist).getChildCount() > 0);
		String s = screen(a);
		assertTrue(s, s.contains("组合提醒|") && s.contains("组合到期|"));
	}

	/** 43: the news list opens; a row of style 1 opens its link in the app's web page. */
	@Test
	public void news() {
		login("13800000001", "123456");
		Message_Helper_News a = follow(entry(openTab(2), R.id.newsrel));
		ListView l = list(a, R.id.allcomlist);
		waitFor(() -> l.getChildCount() == 2);
		assertTrue(screen(a).contains("天天快报|") && screen(a).contains("如何看组合收益|"));
		tapRow(l, 0);
		Intent i = nextStarted(a);
		// A style-1 row starts the in-app web screen with title and url extras; newsLinks covers
		// the other branches.
		assertEquals(Calendar_web.class, classOf(i));
		assertEquals("如何看组合收益", i.getStringExtra("title"));
		assertTrue(i.getStringExtra("url").endsWith("media/news/2.html"));
	}

	/** 44: a reply to my portfolio comment shows unread in the comment notices and opens the portfolio. */
	@Test
	public void commentNotices() {
		login("13800000002", "123456");
		// This user has no conversations, so the tab waits for 3 items only.
		Message_Helper_Comm a = follow(entry(openTab(0), R.id.commrel));
		ListView l = list(a, R.id.commlist);
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 3);
		TextView t = (TextView) row(l, 1).findViewById(R.id.commtxt);
		assertEquals("王芳对你进行了回复：同意，继续持有", t.getText().toString());
		// An unread reply is black; commentNoticeRules shows a read one drawn 0xff787878.
		assertEquals(android.graphics.Color.BLACK, t.getCurrentTextColor());
		tapRow(l, 1);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = nextStarted(a);
		assertEquals(Calendar_TakeAll_Detail.class, classOf(i));
		assertEquals("4", i.getStringExtra("zuheid"));
		assertEquals("1", i.getStringExtra("type"));
		assertEquals("true", server.store.byId("zuhe_replies", "1").optString("is_read"));
	}

	/** 45: a comment on my post shows in the unread-post notices, opens the post and is read afterwards. */
	@Test
	public void unreadSays() {
		login("13800000001", "123456");
		MainActivity main = openTab(2);
		GetUnreadSayActivity a = follow(entry(main, R.id.shuorel));
		ListView l = list(a, R.id.unreadlist);
		waitFor(() -> l.getAdapter() != null && l.getChildCount() == 2);
		String s = screen(a);
		assertTrue(s, s.contains("天天说消息|") && s.contains("明天应该还有冲高|") && s.contains("李娜|") && s.contains("2024-05-06 10:12|"));
		tapRow(l, 1);
		Intent i = nextStarted(a);
		assertEquals(SayDetailActivity.class, classOf(i));
		assertEquals("1", i.getStringExtra("sayid"));
		// Reopening the list after viewing the post shows no rows, because the notice is now read.
		GetUnreadSayActivity again = follow(entry(main, R.id.shuorel));
		waitFor(() -> list(again, R.id.unreadlist).getAdapter() != null);
		assertEquals(0, list(again, R.id.unreadlist).getAdapter().getCount());
	}

	/** 46: contact search finds a user by name and follows or unfollows them; a switch hides its entry row in the tab. */
	@Test
	public void seekAndSwitches() throws Exception {
		login("13800000001", "123456");
		MainActivity main = openTab(2);
		click(main, R.id.base_rightbtn);
		// The request intent is kept so the search screen's result can be handed back to main
		// later.
		Intent req = nextStarted(main);
		Message_Seek seek = follow(req);
		ListView l = list(seek, R.id.messeeklist);
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 2);
		type(seek, R.id.seekedit, "李娜");
		click(seek, R.id.seektxt);
		waitFor(() -> l.getAdapter().getCount() == 1 && l.getChildCount() == 1);
		CheckBox li = (CheckBox) l.getChildAt(0).findViewById(R.id.mycheck);
		// User 2 starts out followed, so the box is checked.
		assertTrue(li.isChecked());
		li.performClick();
		// Unchecking removes user 1's only follows row.
		waitFor(() -> server.store.all("follows", "user", "1").isEmpty());
		// A row view made anew, as the list does when it scrolls, keeps the choice and sends nothing.
		assertFalse(((CheckBox) row(l, 0).findViewById(R.id.mycheck)).isChecked());
		// The sleep and the always-true wait give a stray follow request time to reach the store,
		// which must still be empty.
		Thread.sleep(300);
		waitFor(() -> true);
		assertTrue(server.store.all("follows", "user", "1").isEmpty());
		type(seek, R.id.seekedit, "王芳");
		click(seek, R.id.seektxt);
		waitFor(() -> l.getChildCount() == 1 && "王芳".equals(((TextView) l.getChildAt(0).findViewById(R.id.nametxt)).getText().toString()));
		((CheckBox) l.getChildAt(0).findViewById(R.id.mycheck)).performClick();
		waitFor(() -> server.store.all("follows", "user", "1").size() == 1);
		// Checking the second user adds one row whose friend is "3".
		assertEquals("3", server.store.find("follows", "user", "1").optString("friend"));
		click(seek, R.id.helpercheck);
		click(seek, R.id.base_returnbtn);
		assertTrue(seek.isFinishing());
		// The result is not passed back on its own here, so the test delivers the search screen's
		// result code and intent to main by hand.
		shadowOf(main).receiveResult(req, shadowOf(seek).getResultCode(), shadowOf(seek).getResultIntent());
		waitFor(() -> true);
		// The switch state is stored as comma-separated flags; after turning off helpercheck the
		// helper entry is GONE while the reminder entry stays visible.
		assertEquals("false,true,true", UrlVO.getShareData("listdata", main));
		assertEquals(View.GONE, main.findViewById(R.id.helperrel).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.remindbgrel).getVisibility());
		// A new main screen reads the stored flags, so the helper entry stays hidden.
		MainActivity next = openTab(2);
		assertEquals(View.GONE, next.findViewById(R.id.helperrel).getVisibility());
		assertEquals(View.VISIBLE, next.findViewById(R.id.newsrel).getVisibility());
	}

	// ---- rules the jobs rest on ----

	/** 38: a pull updates kept rows without duplicates; read conversations and a dead server still show the kept list. */
	@Test
	public void tabKeepsConversationsLocally() throws Exception {
		login("13800000001", "123456");
		MainActivity main = openTab(2);
		server.store.insert("messages", new JSONObject().put("fromuser", "2").put("touser", "1").put("content", "在吗")
				.put("date", "2024-05-10T08:00:00").put("is_read", "false"));
		// Two pulls in a row must not duplicate rows in the local database.
		pull(list(main, R.id.messlist));
		pull(list(main, R.id.messlist));
		// The stored date 2024-05-10T08:00:00 is shown as 2024-05-10 08:00: the T becomes a space
		// and the seconds are dropped.
		waitFor(() -> screen(main).contains("2024-05-10 08:00|"));
		assertEquals(2, new SiPersonDBManager(main).query().size());
		// Even with every message read, the conversation still shows on the next tab load.
		for (JSONObject m : server.store.table("messages")) {
			m.put("is_read", "true");
		}
		assertTrue(screen(openTab(2)).contains("李娜|"));
		// With the server stopped, the tab still shows the locally kept conversations.
		server.stop();
		assertTrue(screen(openTab(2)).contains("王芳|"));
	}

	/** 38, 40: a reply that comes after its screen is closed is dropped. */
	@Test
	public void repliesAfterClosing() {
		login("13800000001", "123456");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
		click(c.get(), R.id.tab_message);
		waitFor(() -> list(c.get(), R.id.messlist) != null && list(c.get(), R.id.messlist).getAdapter().getCount() == 5);
		// Holding the store's monitor while the screen is destroyed means any reply that needs
		// this lock can come only after destroy; the test passes if the late replies cause no
		// crash.
		synchronized (server.store) {
			pull(list(c.get(), R.id.messlist));
			pull(list(c.get(), R.id.messlist));
			c.pause().stop().destroy();
		}
		settle(Fragment3_Message.class);
		ActivityController<Message_Chat> chat = Robolectric.buildActivity(Message_Chat.class, chatIntent("2", "李娜")).setup();
		waitFor(() -> list(chat.get(), R.id.meschatlist).getAdapter() != null);
		type(chat.get(), R.id.mess_kuang, "再见");
		synchronized (server.store) {
			click(chat.get(), R.id.callbtn);
			chat.pause().stop().destroy();
		}
		settle(Message_Chat.class);
	}

	/** 40: sending to a deleted conversation brings it back; older messages load page by page. */
	@Test
	public void chatRevivesAndPages() throws Exception {
		login("13800000001", "123456");
		MainActivity main = openTab(2);
		// Deleting user 3's conversation and then writing to user 3 must bring it back in the tab.
		deleteRow(main, 2);
		send(chatWith("3", "王芳"), "谢谢");
		click(main, R.id.tab_me);
		click(main, R.id.tab_message);
		waitFor(() -> screen(main).contains("王芳|"));
		// Nine more messages (dated 10:00 to 10:08; the single-digit pattern only works while k
		// stays below 10) give more than one page: 12 items, then 14 after asking for the older
		// page.
		for (int k = 0; k < 9; k++) {
			server.store.insert("messages", new JSONObject().put("fromuser", "2").put("touser", "1").put("content", "第" + k + "条")
					.put("date", "2024-05-09T10:0" + k + ":00").put("is_read", "true"));
		}
		Message_Chat chat = chatWith("2", "李娜");
		ListView l = list(chat, R.id.meschatlist);
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 12);
		((ViewGroup) row(l, 11)).getChildAt(0).performClick();
		waitFor(() -> l.getAdapter().getCount() == 14);
		// A send reloads page 1, where the new message is.
		send(chat, "今晚复盘");
		waitFor(() -> l.getAdapter().getCount() == 12 && screen(chat).contains("今晚复盘|"));
	}

	/** 40: a chat opened with no server loads an older page and sends later; a failed send or page can be asked for again. */
	@Test
	public void chatAfterFailures() throws Exception {
		login("13800000001", "123456");
		// %02d pads minutes, so all 19 dates (10:00 to 10:18) keep a two-digit minute.
		for (int k = 0; k < 19; k++) {
			server.store.insert("messages", new JSONObject().put("fromuser", "2").put("touser", "1").put("content", "第" + k + "条")
					.put("date", String.format("2024-05-09T10:%02d:00", k)).put("is_read", "true"));
		}
		String host = UrlVO.Host_Url;
		// Port 1 on the loopback address refuses connections, so the first load fails with the
		// network toast; the host is restored before the pull-up loads page 1.
		UrlVO.Host_Url = "http://127.0.0.1:1/";
		Message_Chat chat = openChat("2", "李娜");
		waitForToast("网络不给力");
		UrlVO.Host_Url = host;
		ListView l = list(chat, R.id.meschatlist);
		pullUp(l);
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 12);
		// Offline, both the send and the older-page request fail; back online the same page
		// request must work (14 items) and the send be stored.
		offline(() -> {
			type(chat, R.id.mess_kuang, "在吗");
			click(chat, R.id.callbtn);
			((ViewGroup) row(l, 11)).getChildAt(0).performClick();
			settle(Message_Chat.class);
		});
		((ViewGroup) row(l, 11)).getChildAt(0).performClick();
		waitFor(() -> l.getAdapter().getCount() == 14);
		send(chat, "在吗");
		assertEquals("在吗", messages("1", "2").get(1).optString("content"));
	}

	/** 43: a news row of another style opens the external browser; a row without a link does nothing. */
	@Test
	public void newsLinks() throws Exception {
		login("13800000001", "123456");
		// Notice 4 gets style 0 and notice 3 an empty link, to reach the external-browser branch
		// and the no-link branch.
		server.store.byId("notices", "4").put("style", "0");
		server.store.byId("notices", "3").put("link", "");
		Message_Helper_News a = start(Message_Helper_News.class, new Intent().putExtra("choiceid", "3"));
		waitFor(() -> list(a, R.id.allcomlist).getChildCount() == 2);
		tapRow(list(a, R.id.allcomlist), 0);
		Intent i = nextStarted(a);
		// Another style opens an implicit ACTION_VIEW intent, so it is checked through its action
		// and data, not followed.
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertTrue(i.getDataString().endsWith("media/news/2.html"));
		tapRow(list(a, R.id.allcomlist), 1);
		assertNull(nextStarted(a));
	}

	/** 44: a refused mark-read opens nothing; offline the cached first page is shown, read rows grey. */
	@Test
	public void commentNoticeRules() throws Exception {
		login("13800000002", "123456");
		Message_Helper_Comm a = start(Message_Helper_Comm.class);
		waitFor(() -> list(a, R.id.commlist).getAdapter() != null && list(a, R.id.commlist).getAdapter().getCount() == 3);
		// With the replies table emptied, the mark-read is refused and tapping opens nothing.
		server.store.table("zuhe_replies").clear();
		tapRow(list(a, R.id.commlist), 1);
		waitFor(() -> true);
		assertNull(nextStarted(a));
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// A null active network makes the screen offline; it must show the cached first page at
		// once.
		shadowOf(cm).setActiveNetworkInfo(null);
		Message_Helper_Comm off = start(Message_Helper_Comm.class);
		TextView t = (TextView) row(list(off, R.id.commlist), 1).findViewById(R.id.commtxt);
		assertEquals("王芳对你进行了回复：同意，继续持有", t.getText().toString());
		server.store.insert("zuhe_replies", new JSONObject().put("talk", "1").put("user", "1").put("to_user", "2").put("content", "好")
				.put("date", "2024-05-09T10:00:00").put("is_read", "true"));
		shadowOf(cm).setActiveNetworkInfo(net);
		// Back online after a read reply was added, row 1 is drawn in the read grey.
		Message_Helper_Comm on = start(Message_Helper_Comm.class);
		waitFor(() -> list(on, R.id.commlist).getAdapter() != null);
		assertEquals(0xff787878, ((TextView) row(list(on, R.id.commlist), 1).findViewById(R.id.commtxt)).getCurrentTextColor());
	}

	/** 44: a later page shows when page 1 was empty, a page that failed is asked for again, a return reloads page 1. */
	@Test
	public void commentNoticePaging() throws Exception {
		login("13800000003", "123456");
		ActivityController<Message_Helper_Comm> c = Robolectric.buildActivity(Message_Helper_Comm.class, new Intent(context, Message_Helper_Comm.class)).setup();
		ListView l = list(c.get(), R.id.commlist);
		// User 3 has no replies yet, so page 1 comes back empty.
		settle(Message_Helper_Comm.class);
		// Eleven unread replies to user 3 are added after that load, with minutes 10 to 20.
		for (int k = 0; k < 11; k++) {
			server.store.insert("zuhe_replies", new JSONObject().put("talk", "1").put("user", "1").put("to_user", "3").put("content", "回复" + k)
					.put("date", "2024-05-09T10:" + (10 + k) + ":00").put("is_read", "false"));
		}
		// The offline pull-up fails with the network toast; the next pull-up asks for the same
		// page again and shows 3 items.
		offline(() -> {
			pullUp(l);
			waitForToast("网络不给力");
		});
		pullUp(l);
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 3);
		// Pausing and resuming reloads page 1, which now shows 12 items.
		c.pause().resume();
		waitFor(() -> l.getAdapter().getCount() == 12);
	}

	/** 45: a reply to me under another user's post opens that post as someone else's, a comment on mine as my own. */
	@Test
	public void unreadSayOwner() {
		login("13800000002", "123456");
		GetUnreadSayActivity a = start(GetUnreadSayActivity.class);
		ListView l = list(a, R.id.unreadlist);
		waitFor(() -> l.getAdapter() != null && l.getChildCount() == 2);
		assertTrue(screen(a).contains("希望如此|"));
		tapRow(l, 0);
		// Row 0 is a comment on this user's own post and is opened with owner "me".
		assertEquals("me", nextStarted(a).getStringExtra("owner"));
		tapRow(l, 1);
		Intent i = nextStarted(a);
		assertEquals("1", i.getStringExtra("sayid"));
		assertEquals("other", i.getStringExtra("owner"));
	}

	/** 46: hardware Back drops the switch changes; a found user's row opens their home page. */
	@Test
	public void seekBackAndRows() {
		login("13800000001", "123456");
		MainActivity main = openTab(2);
		click(main, R.id.base_rightbtn);
		Intent req = nextStarted(main);
		Message_Seek seek = follow(req);
		waitFor(() -> list(seek, R.id.messeeklist).getChildCount() == 2);
		tapRow(list(seek, R.id.messeeklist), 1);
		Intent home = nextStarted(seek);
		assertEquals("3", home.getStringExtra("perid"));
		assertEquals("false", home.getStringExtra("isfriend"));
		click(seek, R.id.newscheck);
		// Hardware Back must drop the newscheck change, so the news entry stays visible.
		seek.onBackPressed();
		shadowOf(main).receiveResult(req, shadowOf(seek).getResultCode(), shadowOf(seek).getResultIntent());
		waitFor(() -> true);
		assertEquals(View.VISIBLE, main.findViewById(R.id.newsrel).getVisibility());
		assertEquals("false", UrlVO.getShareData("listdata", main));
	}

	/** Logged out, every message screen opens the login screen instead of loading. */
	@Test
	public void loggedOutGoesToLogin() {
		// Stored flags let getlistData build the list Message_Seek expects as an extra.
		UrlVO.saveShareData("listdata", "true,true,true", context);
		Activity[] screens = {openChat("2", "李娜"), start(Message_Seek.class, new Intent().putExtra("listdata", (Serializable) UrlVO.getlistData(context))),
				start(Message_Helper_News.class, new Intent().putExtra("choiceid", "1")), start(Message_Helper_Comm.class), start(GetUnreadSayActivity.class)};
		for (Activity a : screens) {
			// The activity's name is the failure message, so a failing screen is named.
			assertEquals(a.getClass().getName(), ManLogin.class, classOf(nextStarted(a)));
		}
		MainActivity main = start(MainActivity.class);
		// Drains every start queued while main opened, so the next check sees only the one from
		// the tab click.
		while (nextStarted(main) != null) {
		}
		click(main, R.id.tab_message);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(ManLogin.class, classOf(nextStarted(main)));
	}
}
