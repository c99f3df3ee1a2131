package raltania.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MsgShotsTmp extends AppTestBase {
	private void shot(Activity a, String n) throws Exception { waitFor(() -> true); Thread.sleep(1500); waitFor(() -> true); AppLauncher.screenshot(a, "msg-" + n); }
	@Test
	public void shots() throws Exception {
		login("13800000001", "123456");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.tab_message);
		shot(main, "tab");
		Activity c = start(Message_Chat.class, new Intent().putExtra("recoid", "2").putExtra("reconame", "李娜").putExtra("recoimg", "").putExtra("recounread", "true").putExtra("recodate", "").putExtra("recoisdelete", "false").putExtra("recosuper", "false"));
		shot(c, "chat");
		for (String k : new String[]{"1", "2", "3"}) shot(start(Message_Helper_News.class, new Intent().putExtra("choiceid", k)), "news" + k);
		click(main, R.id.base_rightbtn);
		shot(start(Message_Seek.class, shadowOf(main).getNextStartedActivity()), "seek");
		shot(start(GetUnreadSayActivity.class), "unread");
		login("13800000002", "123456");
		shot(start(Message_Helper_Comm.class), "comm");
	}
	private static org.robolectric.shadows.ShadowActivity shadowOf(Activity a) { return org.robolectric.Shadows.shadowOf(a); }
}
