/*
 * A manual launcher run as a Robolectric test, with native graphics so that drawing produces real
 * pixels. It builds MainActivity from a launcher intent or a deep-link intent and runs a timed
 * looper loop. It then follows the first activity MainActivity asked to start, if any, prints the
 * visible non-empty TextView texts of the resulting screen, and draws its decor view to a PNG.
 */
package com.iflytek.pcconnector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host does, outside the default test run:
 * mvn -q test -Dtest=Launcher [-Dlink=pcconnector://pair?code=TOKENS] [-Dwait=SECONDS]
 * It starts MainActivity from the launcher (or from the deep link), runs the main looper for the
 * wait, starts the screen the app asked for, prints the texts on screen and saves
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void launch() throws Exception {
		TestHost.wifiUp();
		TestHost.bindServices();
		String link = System.getProperty("link");
		// Without the link property the intent is a plain launcher intent; with it, the intent is
		// a VIEW intent with the link as data.
		Intent intent = link == null
				? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// wait defaults to 1 second. For example, -Dwait=5 makes the loop run for 5000 ms.
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("wait", 1);
		while (System.currentTimeMillis() < end) {
			// Each pass advances the looper clock by 100 ms and also sleeps 100 ms of real time,
			// so both posted delays and background threads get the whole wait.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(100);
		}
		// Only the first activity that MainActivity asked to start is followed, and it is built
		// with that same intent so its extras reach it.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			activity = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("screen: " + activity.getClass().getSimpleName());
		printTexts(root);
		// The bitmap takes the decor view's size after layout and setup, and the view draws into
		// it through a Canvas.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// The quality value 100 has no effect for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A view that is invisible or gone is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out of the printout.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
