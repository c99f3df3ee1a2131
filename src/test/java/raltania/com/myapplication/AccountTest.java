package raltania.com.myapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import cn.sharesdk.framework.ShareSDK;
import urlget.UrlVO;

public class AccountTest extends AppTestBase {

	private static final String NEW_PHONE = "13900000009";

	private Intent started(Activity a) {
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = nextStarted(a)) != null);
		return i[0];
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String title(Activity a) {
		return text(a, R.id.base_title);
	}

	private ManLogin loginForm(String phone, String pwd, boolean remember) {
		ManLogin m = start(ManLogin.class);
		type(m, R.id.loginphonetxt, phone);
		type(m, R.id.passwordtxt, pwd);
		if (((CheckBox) m.findViewById(R.id.checkremember)).isChecked() != remember) {
			click(m, R.id.checkremember);
		}
		click(m, R.id.loginbut);
		return m;
	}

	/** Asks for a code on the phone screen and types it into the code field. */
	private void getCode(ManRegister r, String phone) {
		type(r, R.id.loginphonetxt, phone);
		click(r, R.id.codetxt);
		waitFor(() -> server.store.codes.containsKey(phone));
		assertTrue(text(r, R.id.codetxt).startsWith("等待"));
		type(r, R.id.passwordtxt, server.store.codes.get(phone));
	}

	private ManRegisterNext passwords(Intent i, String pwd, String again) {
		ManRegisterNext n = start(ManRegisterNext.class, i);
		type(n, R.id.loginphonetxt, pwd);
		type(n, R.id.passwordtxt, again);
		return n;
	}

	@Test
	public void coldStartShowsEmptyFormAndNoSession() {
		ManLogin m = start(ManLogin.class);
		assertEquals("登录", title(m));
		assertEquals("", text(m, R.id.loginphonetxt));
		assertFalse(((CheckBox) m.findViewById(R.id.checkremember)).isChecked());
		assertNull(nextStarted(m));
		assertFalse(m.isFinishing());
	}

	@Test
	public void loginWithAndWithoutRememberThenRestart() {
		UrlVO.saveShareData("yindao", "true", context);
		ManLogin m = loginForm("13800000002", "123456", false);
		Intent main = started(m);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("0", main.getStringExtra("cuttid"));
		assertTrue(m.isFinishing());
		assertEquals("2", UrlVO.getShareData("uid", context));
		assertEquals("2", server.store.userOfCookie(UrlVO.getShareData("JSESSIONID", context)));
		// not remembered: a restart shows the empty form even though a session is stored
		ManLogin again = start(ManLogin.class);
		assertNull(nextStarted(again));
		assertEquals("", text(again, R.id.loginphonetxt));

		m = loginForm("13800000001", "123456", true);
		assertEquals(MainActivity.class.getName(), started(m).getComponent().getClassName());
		// remembered: a restart skips the form straight to the calendar tab
		again = start(ManLogin.class);
		Intent skip = nextStarted(again);
		assertEquals(MainActivity.class.getName(), skip.getComponent().getClassName());
		assertEquals("0", skip.getStringExtra("cuttid"));
		assertTrue(again.isFinishing());
		assertEquals("13800000001", text(again, R.id.loginphonetxt));
		assertEquals("1", UrlVO.getShareData("uid", context));
	}

	@Test
	public void guidePagesOnceThenMain() {
		ManLogin m = loginForm("13800000001", "123456", true);
		Intent i = started(m);
		assertEquals(YinDaoActivity.class.getName(), i.getComponent().getClassName());
		assertFalse(m.isFinishing());
		YinDaoActivity g = start(YinDaoActivity.class, i);
		View skip = g.findViewById(R.id.jumptoallbtn), go = g.findViewById(R.id.gotofristbtn);
		for (int k = 0; k < 7; k++) {
			click(g, R.id.yindaoimg);
		}
		assertEquals(View.VISIBLE, skip.getVisibility());
		click(g, R.id.yindaoimg);
		click(g, R.id.yindaoimg);
		assertEquals(View.GONE, skip.getVisibility());
		assertEquals(View.VISIBLE, go.getVisibility());
		click(g, R.id.gotofristbtn);
		Intent main = nextStarted(g);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("0", main.getStringExtra("cuttid"));
		assertTrue(g.isFinishing());
		// the guide is not shown again
		assertEquals(MainActivity.class.getName(), nextStarted(start(ManLogin.class)).getComponent().getClassName());
	}

	@Test
	public void thirdPartyLoginCreatesUserAndUploadsAvatar() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		server.store.media.put("qq/face.png", png.toByteArray());
		ShareSDK.answer = "complete";
		ShareSDK.userId = "qq-42";
		ShareSDK.userName = "小明";
		ShareSDK.userIcon = server.url() + "media/qq/face.png";
		UrlVO.saveShareData("yindao", "true", context);
		ManLogin m = start(ManLogin.class);
		click(m, R.id.share_qq);
		waitForToast("授权成功，正在跳转登录操作…");
		assertEquals(MainActivity.class.getName(), started(m).getComponent().getClassName());
		JSONObject u = server.store.find("users", "openid", "qq-42");
		assertEquals("小明", u.getString("name"));
		assertEquals(u.getString("id"), UrlVO.getShareData("uid", context));
		assertEquals("2", UrlVO.getShareData("stupthree", context));
		waitForToast("修改成功");
		assertArrayEquals(png.toByteArray(), server.store.media.get(u.getString("img")));
		// the second sign-in finds the same account
		int users = server.store.table("users").size();
		ManLogin again = start(ManLogin.class);
		click(again, R.id.share_qq);
		assertEquals(MainActivity.class.getName(), started(again).getComponent().getClassName());
		assertEquals(users, server.store.table("users").size());
	}

	@Test
	public void registerWithPhoneCodeAndPassword() throws Exception {
		ManLogin m = start(ManLogin.class);
		click(m, R.id.registerbut);
		ManRegister r = start(ManRegister.class, nextStarted(m));
		assertEquals("注册", title(r));
		getCode(r, NEW_PHONE);
		click(r, R.id.nextbut);
		ManRegisterNext n = passwords(started(r), "abc123", "abc123");
		assertEquals("注册", text(n, R.id.registerbut));
		click(n, R.id.registerbut);
		Intent back = started(n);
		assertEquals(ManLogin.class.getName(), back.getComponent().getClassName());
		assertEquals("1", back.getStringExtra("regtype"));
		assertEquals(server.store.find("users", "phone", NEW_PHONE).getString("id"), UrlVO.getShareData("id", context));
		assertEquals("abc123", server.store.find("users", "phone", NEW_PHONE).getString("pwd"));
		// the login form comes back filled in and logs the new user in
		UrlVO.saveShareData("yindao", "true", context);
		ManLogin l = start(ManLogin.class, back);
		assertEquals(NEW_PHONE, text(l, R.id.loginphonetxt));
		assertEquals("abc123", text(l, R.id.passwordtxt));
		click(l, R.id.loginbut);
		assertEquals(MainActivity.class.getName(), started(l).getComponent().getClassName());
		assertEquals(server.store.find("users", "phone", NEW_PHONE).getString("id"), UrlVO.getShareData("uid", context));
	}

	@Test
	public void registerChecks() {
		Intent step1 = new Intent().putExtra("pageid", "1");
		ManRegister r = start(ManRegister.class, step1);
		type(r, R.id.loginphonetxt, "1380000");
		click(r, R.id.codetxt);
		assertEquals("输入手机号码格式错误", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.codes.isEmpty());
		ShadowToast.reset();
		click(r, R.id.nextbut);
		assertEquals("输入手机号码格式错误", ShadowToast.getTextOfLatestToast());
		type(r, R.id.loginphonetxt, "13800000001");
		click(r, R.id.nextbut);
		waitForToast("手机号已注册");
		assertNull(nextStarted(r));
		type(r, R.id.loginphonetxt, NEW_PHONE);
		click(r, R.id.nextbut);
		waitForToast("验证码为空");
		assertNull(nextStarted(r));

		Intent step2 = new Intent().putExtra("pageid", "1").putExtra("phone", NEW_PHONE).putExtra("token", "000000").putExtra("code", "");
		ManRegisterNext n = passwords(step2, "", "");
		click(n, R.id.registerbut);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(n, R.id.loginphonetxt, "abc123");
		type(n, R.id.passwordtxt, "abc124");
		click(n, R.id.registerbut);
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		type(n, R.id.passwordtxt, "abc123");
		click(n, R.id.agreecheck);
		click(n, R.id.registerbut);
		assertEquals("查看用户协议", ShadowToast.getTextOfLatestToast());
		click(n, R.id.agreecheck);
		type(n, R.id.loginphonetxt, "abc12");
		type(n, R.id.passwordtxt, "abc12");
		click(n, R.id.registerbut);
		assertEquals("请输入6-16位密码", ShadowToast.getTextOfLatestToast());
		type(n, R.id.loginphonetxt, "abc123");
		type(n, R.id.passwordtxt, "abc123");
		click(n, R.id.registerbut);
		waitForToast("验证码未生成");
		server.store.codes.put(NEW_PHONE, "123456");
		click(n, R.id.registerbut);
		waitForToast("验证码不正确");
		assertNull(server.store.find("users", "phone", NEW_PHONE));
	}

	@Test
	public void readAgreement() {
		ManRegisterNext n = start(ManRegisterNext.class, new Intent().putExtra("pageid", "1"));
		click(n, R.id.dealtxt);
		ManDeal d = start(ManDeal.class, nextStarted(n));
		assertEquals("用户协议", title(d));
		ArrayList<View> found = new ArrayList<View>();
		d.getWindow().getDecorView().findViewsWithText(found, "注册即表示您同意本协议", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		click(d, R.id.base_returnbtn);
		assertTrue(d.isFinishing());
	}

	@Test
	public void resetForgottenPasswordThenLogin() throws Exception {
		ManLogin m = start(ManLogin.class);
		click(m, R.id.forgetnumber);
		ManRegister r = start(ManRegister.class, nextStarted(m));
		assertEquals("忘记密码", title(r));
		getCode(r, "13800000003");
		click(r, R.id.nextbut);
		ManRegisterNext n = passwords(nextStarted(r), "newpwd1", "newpwd1");
		assertEquals("修改密码", title(n));
		assertEquals("完成", text(n, R.id.registerbut));
		assertEquals(View.GONE, n.findViewById(R.id.agreelin).getVisibility());
		click(n, R.id.registerbut);
		waitForToast("密码修改成功");
		assertEquals(ManLogin.class.getName(), started(n).getComponent().getClassName());
		assertEquals("newpwd1", server.store.byId("users", "3").getString("pwd"));
		UrlVO.saveShareData("yindao", "true", context);
		ManLogin l = loginForm("13800000003", "newpwd1", false);
		assertEquals(MainActivity.class.getName(), started(l).getComponent().getClassName());
		assertEquals("3", UrlVO.getShareData("uid", context));
	}

	@Test
	public void forgetChecks() throws Exception {
		ManRegister r = start(ManRegister.class, new Intent().putExtra("pageid", "2"));
		type(r, R.id.loginphonetxt, "13800000003");
		click(r, R.id.nextbut);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		Intent step2 = new Intent().putExtra("pageid", "2").putExtra("phone", "13800000003").putExtra("token", "999999");
		server.store.codes.put("13800000003", "123456");
		ManRegisterNext n = passwords(step2, "newpwd1", "newpwd1");
		click(n, R.id.registerbut);
		waitForToast("验证码不正确");
		ManRegisterNext other = passwords(step2.putExtra("phone", NEW_PHONE), "newpwd1", "newpwd1");
		click(other, R.id.registerbut);
		waitForToast("手机号未注册");
		assertEquals("123456", server.store.byId("users", "3").getString("pwd"));
	}

	@Test
	public void loginErrorsAndSignInAnswers() {
		ManLogin m = loginForm("13800000001", "654321", false);
		waitForToast("账号或密码错误");
		loginForm(NEW_PHONE, "123456", false);
		waitForToast("未注册");
		loginForm("", "", false);
		waitForToast("上传参数为空");
		ShareSDK.answer = "cancel";
		click(m, R.id.share_wechat);
		waitForToast("授权操作已取消");
		ShareSDK.answer = "error";
		click(m, R.id.share_sina);
		waitForToast("授权操作遇到错误");
		assertEquals("false", UrlVO.getShareData("JSESSIONID", context));
		server.stop();
		loginForm("13800000001", "123456", false);
		waitForToast("网络不给力");
	}

	@Test
	public void mainTabsOpenWhenLoggedIn() {
		login("13800000001", "123456");
		FragmentActivity main = start(MainActivity.class, new Intent().putExtra("cuttid", "1"));
		waitFor(() -> fragment(main) instanceof Fragment2_Collect);
		assertTrue(((RadioButton) main.findViewById(R.id.tab_collect)).isChecked());
		int[] tabs = {R.id.tab_say, R.id.tab_message, R.id.tab_me, R.id.tab_calendar};
		Class<?>[] kinds = {Fragment_Say.class, Fragment3_Message.class, Fragment4_Me.class, Fragment1_Calendar.class};
		for (int k = 0; k < tabs.length; k++) {
			click(main, tabs[k]);
			Class<?> kind = kinds[k];
			waitFor(() -> kind.isInstance(fragment(main)) && fragment(main).isResumed());
		}
		assertNull(nextStarted(main));
	}

	@Test
	public void offlinePromptShowsOnceAndCloses() {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Calendar_Help h = start(Calendar_Help.class);
		h.onWindowFocusChanged(true);
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		assertEquals("请打开网络", ((TextView) p.getContentView().findViewById(R.id.popoutTxt)).getText().toString());
		assertEquals(View.GONE, p.getContentView().findViewById(R.id.cancelbtn).getVisibility());
		p.getContentView().findViewById(R.id.surebtn).performClick();
		assertFalse(p.isShowing());
		assertFalse(h.isFinishing());
		h.onWindowFocusChanged(true);
		assertSame(p, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	private static Fragment fragment(FragmentActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.maincontent);
	}
}
