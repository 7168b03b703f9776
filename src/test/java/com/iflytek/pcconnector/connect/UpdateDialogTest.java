/*
 * Tests UpdateDialog after an UpdateInfo arrives through onResult: how a forced offer shows, and
 * how confirming the download fails with no card, with no WiFi, on a refused connection and on a
 * full card. setUp gives every test WiFi, bound services, a mounted card with room and a fresh
 * dialog on a MainActivity, and clears the don't-remind flag. offer feeds in the answer and idles
 * the looper; confirm clicks the positive button and advances 600 ms of looper time;
 * awaitProgressClosed polls until the progress popup hides and then checks the latest toast.
 */
package com.iflytek.pcconnector.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.iflytek.pcconnector.MainActivity;
import com.iflytek.pcconnector.R;
import com.iflytek.pcconnector.TestHost;
import com.iflytek.stubs.update.UpdateServer;
import com.iflytek.update.info.UpdateInfo;
import com.iflytek.update.info.UpdateType;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The version dialog's rules once an answer is in, and the download's error paths. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private MainActivity activity;
	private UpdateDialog dialog;

	@Before
	public void setUp() throws Exception {
		TestHost.wifiUp();
		TestHost.bindServices();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Plenty of free blocks, so a download fails for lack of room only where a test shrinks
		// this.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		dialog = new UpdateDialog(activity, 600, 400);
		SettingsStore.clearNotHintFlag();
	}

	@Test
	public void forcedOfferShowsDespiteNotAgainAndHidesCancelAndCheckbox() {
		// Sets both things that could let an offer be skipped; a Force offer must show anyway and
		// hide the controls for skipping.
		SettingsStore.setNotHintFlag();
		dialog.canSkip = true;
		offer(UpdateType.Force, "http://h/a.apk");
		assertTrue(dialog.dialog.isShowing());
		assertEquals(View.GONE, dialog.negativeButton.getVisibility());
		assertEquals(View.GONE, dialog.notHintCheckBox.getVisibility());
	}

	@Test
	public void failedDownloadClosesProgressWithDownloadError() throws Exception {
		// Binds an ephemeral port and frees it at once, so the URL points at a port with nothing
		// listening and the connection is refused.
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		offer(UpdateType.Recommend, "http://127.0.0.1:" + closed + "/a.apk");
		confirm();
		assertNotNull("the progress popup was shown", dialog.progressPopup);
		awaitProgressClosed(R.string.download_error);

		// no room on the card: FileDownloader refuses the file
		Path apk = tmp.newFile("a.apk").toPath();
		Files.write(apk, new byte[100000]);
		// Shrinks the registered card to 100 blocks with 10 free, far less than the 100000-byte
		// file the server offers.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
		try (UpdateServer server = new UpdateServer(0, apk, "1.0.2000").start()) {
			offer(UpdateType.Recommend, "http://127.0.0.1:" + server.getPort() + "/a.apk");
			// Clears the earlier error toast, so the check below sees only this download's toast.
			ShadowToast.reset();
			confirm();
			awaitProgressClosed(R.string.download_error);
		}
	}

	@Test
	public void noCardOrNoWifiToastsNetOrSdError() {
		offer(UpdateType.Recommend, "http://h/a.apk");
		// No card: the download is refused before it starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		confirm();
		assertEquals(activity.getString(R.string.download_net_or_sd_error), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With the card back but WiFi down, the same toast appears.
		TestHost.wifiDown();
		confirm();
		assertEquals(activity.getString(R.string.download_net_or_sd_error), ShadowToast.getTextOfLatestToast());
		// Neither refusal opened the progress popup.
		assertNull(dialog.progressPopup);
	}

	private void offer(UpdateType type, String url) {
		UpdateInfo info = new UpdateInfo();
		info.setUpdateType(type);
		info.setUpdateVersion("1.0.2000");
		info.setDownloadUrl(url);
		// The answer is passed straight in, as the update check would deliver it; idling runs
		// whatever the dialog posts to show itself.
		dialog.onResult(info);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void confirm() {
		dialog.positiveButton.performClick();
		// Advances 600 ms of looper time so that delayed work posted by the click runs before the
		// test checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private void awaitProgressClosed(int toast) throws Exception {
		// Loops while the popup shows and fails after 10 s of wall time; each pass idles the
		// looper so the download's posted outcome is handled.
		for (long end = System.currentTimeMillis() + 10000; dialog.progressPopup.isShowing(); Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(activity.getString(toast), ShadowToast.getTextOfLatestToast());
	}
}
