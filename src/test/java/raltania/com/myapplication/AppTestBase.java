/*
 * Gives every Robolectric test a freshly seeded server on a free port and points the app's static
 * UrlVO addresses at it, then stops it and resets ShareSDK's static fields so nothing carries into
 * the next test. Subclasses build activities with start and drive them with type and click. The
 * app's network replies come from other threads, so tests wait with waitFor, which pumps the main
 * looper until a condition holds, or with awaitReply, which lets a handler message queue before
 * running it. login goes through the app's own client so the saved uid is the one the screens
 * read.
 */
package raltania.com.myapplication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.sharesdk.framework.ShareSDK;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;
import urlget.Json;
import urlget.UrLClient;
import urlget.UrlVO;

/** Starts the stand-in server with its seed data for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server pick a free port, so url() is known only after start; the UrlVO
		// fields are static and read by the whole app, so they must be set before any activity is
		// built.
		server = new StubServer(0, Store.seeded()).start();
		UrlVO.Host_Url = server.url();
		UrlVO.HostShare_Url = server.url() + "share/";
		UrlVO.Quote_Url = server.url() + "quotes/";
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
		// ShareSDK's fields are static and outlive the test, so a test that sets answer to
		// complete cannot leak into the next one.
		ShareSDK.answer = "cancel";
		ShareSDK.userId = ShareSDK.userName = ShareSDK.userIcon = "";
		ShareSDK.lastShared = null;
	}

	/** Runs the main looper until the condition holds (the app's network work runs on its own threads). */
	protected void waitFor(BooleanSupplier condition) {
		// Ten-second deadline; each pass idles the main looper so messages posted by network
		// threads run, then sleeps 10 ms to give those threads time.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits, without running the main looper, until the handler has a reply of this kind queued; then runs it. */
	protected static void awaitReply(Handler h, int what) throws InterruptedException {
		// Up to 1000 sleeps of 10 ms, about ten seconds; the looper is not idled meanwhile, so the
		// message stays queued where hasMessages can see it.
		for (int k = 0; k < 1000 && !h.hasMessages(what); k++) {
			Thread.sleep(10);
		}
		assertTrue(h.hasMessages(what));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs a step with the app pointed at a port where nothing listens, as when the network is down. */
	protected static void offline(Runnable step) {
		String host = UrlVO.Host_Url;
		UrlVO.Host_Url = "http://127.0.0.1:1/";
		try {
			step.run();
		} finally {
			// Restored in finally, so a failing step cannot leave later steps pointed at the dead
			// port.
			UrlVO.Host_Url = host;
		}
	}

	protected void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs in through the app's own client as ManLogin does, keeping the session and uid. */
	protected String login(String phone, String pwd) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("pwd", pwd));
		UrLClient client = new UrLClient();
		// Postlogin must return exactly "success"; the response it keeps in getInput is then read
		// for its id field.
		if (!"success".equals(client.Postlogin(UrlVO.Host_Url + UrlVO.Login_Url, params, context))) {
			throw new AssertionError("login failed");
		}
		String uid = new Json().getReturnValue(client.getInput(), "id");
		UrlVO.saveShareData("uid", uid, context);
		UrlVO.saveShareData("yindao", "true", context);
		return uid;
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setClass overwrites any component on the caller's intent, so its extras reach cls; setup
		// runs the activity through create, start, resume and visible.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(context, cls));
		return c.setup().get();
	}

	protected <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	protected Intent nextStarted(Activity a) {
		// Robolectric hands out each started intent once, so repeated calls return the next one or
		// null.
		return shadowOf(a).getNextStartedActivity();
	}
}
