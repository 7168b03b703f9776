/*
 * Tests the app's update check, APK download and install offer from MainActivity, against
 * UpdateServer on loopback. serve writes a patterned APK file and points the JVM's http.proxyHost
 * and http.proxyPort at the stub, so the app's HTTP requests reach it; tearDown clears both
 * properties. setUp mounts external storage, registers its size with ShadowStatFs and clears
 * SettingsStore's not-hint flag, so a skip ticked in an earlier run cannot hide the offer. Popups
 * are found as the application's latest popup window. settle waits for the app's DownloadWorker
 * threads to end before the main looper is drained.
 */
package com.iflytek.pcconnector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.iflytek.pcconnector.connect.SettingsStore;
import com.iflytek.stubs.update.UpdateServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The update check, download and install from the main screen against the update server stand-in, reached as the JVM's HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class UpdateMenuTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private UpdateServer server;
	private MainActivity activity;
	/**
	 * Filled by serve; the installed file is compared byte for byte against this array.
	 */
	private final byte[] apk = new byte[200000];

	@Before
	public void setUp() throws Exception {
		TestHost.wifiUp();
		TestHost.bindServices();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// External storage gets block counts registered, so the download has storage to report.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SettingsStore.getInstance(activity);
		// setUp drops a not-hint flag possibly left behind by a previous run of
		// notAgainKeepsTheOfferFromShowingNextTime.
		SettingsStore.clearNotHintFlag();
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null)
			server.close();
	}

	@Test
	public void newerVersionFromSettingsMenuDownloadsAndOffersInstall() throws Exception {
		serve("1.0.2000");
		activity.findViewById(R.id.title_setting).performClick();
		activity.settingMenuPopup.getContentView().findViewById(R.id.menu_version_update).performClick();
		await(() -> versionDialog() != null);
		View dialog = versionDialog().getContentView();
		// A check started from the menu hides the skip checkbox that a silent check shows.
		assertEquals(View.GONE, dialog.findViewById(R.id.version_dialog_not_hint).getVisibility());
		dialog.findViewById(R.id.exit_dialog_positive_button).performClick();

		Intent[] install = new Intent[1];
		await(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The install intent points at the downloaded file, whose bytes must match the served APK
		// exactly.
		assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
		// The request carried the app's own version, 1.0.1049, which is why serving that same
		// version means no update.
		assertEquals("1.0.1049", server.getLastClientVersion());
		PopupWindow progress = latestPopup();
		assertTrue(progress.getContentView().findViewById(R.id.progress) != null);
		// The latest popup at this point is the progress popup, which is closed by the time the
		// install starts.
		assertFalse(progress.isShowing());
		// Advances the looper clock 21 s to check that no delayed download-error toast appears
		// after the install.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertNotEquals(activity.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sameVersionSilentCheckShowsNothingExplicitCheckToasts() throws Exception {
		serve("1.0.1049");
		// true is the silent check and false the explicit one: when the versions match, only the
		// explicit check toasts.
		MainActivity.showUpdateDialog(activity, true);
		settle();
		assertNull(versionDialog());
		assertNull(ShadowToast.getTextOfLatestToast());
		MainActivity.showUpdateDialog(activity, false);
		settle();
		assertEquals(activity.getString(R.string.download_no_need_update), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void notAgainKeepsTheOfferFromShowingNextTime() throws Exception {
		serve("1.0.2000");
		MainActivity.showUpdateDialog(activity, true);
		settle();
		PopupWindow first = versionDialog();
		View dialog = first.getContentView();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.exit_dialog_negative_button).getVisibility());
		// Ticking the skip box before declining sets the flag that suppresses the next silent
		// offer.
		dialog.findViewById(R.id.version_dialog_not_hint).performClick();
		dialog.findViewById(R.id.exit_dialog_negative_button).performClick();
		assertFalse(first.isShowing());
		MainActivity.showUpdateDialog(activity, true);
		settle();
		// The latest popup is still the first one and stays closed, so the second silent check
		// showed no dialog.
		assertSame(first, latestPopup());
		assertFalse(first.isShowing());
	}

	private void serve(String version) throws Exception {
		for (int i = 0; i < apk.length; i++)
			apk[i] = (byte) (i * 31 + i / 256);
		Path file = tmp.newFile("new.apk").toPath();
		Files.write(file, apk);
		// Port 0 lets the stub choose a free port, which is then read back for the proxy setting.
		server = new UpdateServer(0, file, version).start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The version dialog when it is showing. */
	private static PopupWindow versionDialog() {
		PopupWindow p = latestPopup();
		// Only a showing popup that contains the version dialog's layout counts; otherwise null is
		// returned.
		return p != null && p.isShowing() && p.getContentView().findViewById(R.id.versiondialog) != null ? p : null;
	}

	/** Until the app's HTTP transfers (DownloadWorker threads) have ended and their answers are handled. */
	private static void settle() throws Exception {
		// Waits until no thread in the JVM is named DownloadWorker, then drains the main looper so
		// the replies from those threads are handled.
		await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("DownloadWorker")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(BooleanSupplier condition) throws Exception {
		// Fails after 10 s of wall time, advancing the main-looper clock 50 ms and sleeping 50 ms
		// between checks.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}
}
