/*
 * Launches the login activity against the per-test server that AppTestBase sets up, lets the main
 * looper settle, then draws the window's decor view into an ARGB bitmap and writes it as a PNG
 * under target/screenshots.
 */
package raltania.com.myapplication;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start (README): the stand-in server with its seed data and the launcher activity under
 * Robolectric, leaving a picture of the first screen in target/screenshots/launch.png.
 * Run with: mvn test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

	@Test
	public void launch() throws Exception {
		Activity first = start(ManLogin.class);
		// A condition that is already true still idles the main looper once, running the work the
		// launch posted before the picture is taken.
		waitFor(() -> true);
		screenshot(first, "launch");
	}

	static void screenshot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File dir = new File("target/screenshots");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
