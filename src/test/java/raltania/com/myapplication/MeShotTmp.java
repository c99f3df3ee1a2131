package raltania.com.myapplication;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeShotTmp extends AppTestBase {
	@Test
	public void shots() throws Exception {
		login("13800000001", "123456");
		MainActivity main = start(MainActivity.class);
		((RadioButton) main.findViewById(R.id.tab_me)).performClick();
		waitFor(() -> main.findViewById(R.id.nametxt) != null && !((TextView) main.findViewById(R.id.fanstxt)).getText().toString().isEmpty());
		Thread.sleep(500);
		waitFor(() -> true);
		AppLauncher.screenshot(main, "me_tab");
		Person_HomePage mine = start(Person_HomePage.class, new Intent().putExtra("homepageid", "1").putExtra("perid", "1"));
		waitFor(() -> ((android.widget.ListView) mine.findViewById(R.id.homelist)).getAdapter() != null);
		Thread.sleep(500);
		waitFor(() -> true);
		AppLauncher.screenshot(mine, "home_me");
		Person_HomePage his = start(Person_HomePage.class, new Intent().putExtra("homepageid", "2").putExtra("perid", "2").putExtra("isfriend", "true"));
		waitFor(() -> ((android.widget.ListView) his.findViewById(R.id.homelist)).getAdapter() != null);
		Thread.sleep(500);
		waitFor(() -> true);
		AppLauncher.screenshot(his, "home_his");
		Person_Fans fans = start(Person_Fans.class, new Intent().putExtra("page", "2").putExtra("friendid", "1"));
		waitFor(() -> ((android.widget.ListView) fans.findViewById(R.id.fanslist)).getAdapter() != null);
		waitFor(() -> true);
		AppLauncher.screenshot(fans, "fans");
	}
}
