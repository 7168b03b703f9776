/*
 * Pairs by scan and by deep link, with PcReceiver listening on loopback and TestHost giving the
 * phone WiFi. scan drives the real CaptureActivity: it builds the screen and feeds Robolectric's
 * camera one NV21 preview frame from nv21 holding the QR text. It then passes the capture result
 * back to MainActivity, which connects to the stub. startMain, scan and await are package-visible
 * and static so that ScanErrorsTest reuses them.
 */
package com.iflytek.pcconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.iflytek.pcconnector.connect.SettingsStore;
import com.iflytek.pcconnector.newinput.inputactivity.NewInput;
import com.iflytek.pcconnector.zxing.activity.CaptureActivity;
import com.iflytek.pcconnector.zxing.camera.CameraManager;
import com.iflytek.stubs.pc.PcReceiver;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

/** Pairing by scanning the PC's QR code, and the pcconnector:// deep link. */
@RunWith(RobolectricTestRunner.class)
public class ScanPairTest {

	private PcReceiver pc;

	@Before
	public void setUp() throws Exception {
		TestHost.resetSettings();
		TestHost.wifiUp();
		TestHost.bindServices();
		// A fresh stub on a free port for each test, closed in tearDown.
		pc = new PcReceiver(0, false, false).start();
	}

	@After
	public void tearDown() {
		pc.close();
		TestHost.resetSettings();
	}


	@Test
	public void scanningThePcsQrCodeConnectsAndOpensNewInput() throws Exception {
		MainActivity main = startMain(new Intent());
		scan(main, "code:" + pc.getCode());

		// Waits on the PC side for the connection first, then on the screen for NewInput.
		assertTrue(pc.awaitConnected(10000));
		assertEquals(NewInput.class.getName(), awaitStarted(main).getComponent().getClassName());
		assertEquals("code:" + pc.getCode(), SettingsStore.getMatchedPcInfo());
	}

	@Test
	public void deepLinkStoresThePairingAndConnects() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pcconnector://pair?code=" + pc.getCode()));
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
		assertEquals(MainActivity.class.getName(), target.activityInfo.name);

		MainActivity main = startMain(link);
		// The link's code is stored as soon as the screen's start has been run.
		assertEquals("code:" + pc.getCode(), SettingsStore.getMatchedPcInfo());
		// Moves the main-looper clock on 300 ms before the wait for the PC's connection begins.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(pc.awaitConnected(10000));
		assertEquals(NewInput.class.getName(), awaitStarted(main).getComponent().getClassName());
	}

	@Test
	public void deepLinkWithInvalidTokensStoresNothing() throws Exception {
		// The hyphen makes the code invalid, so the link stores nothing.
		startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("pcconnector://pair?code=a-b")));
		assertNull(SettingsStore.getMatchedPcInfo());
	}

	static MainActivity startMain(Intent intent) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Runs the work that setup() posted, so the callers see the screen settled.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Taps the scan button, shows the capture screen a frame holding a QR code of text, hands its result back. */
	static void scan(MainActivity main, String text) throws Exception {
		main.findViewById(R.id.startscan).performClick();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// Also takes the same intent off the plain started queue, so a later awaitStarted sees
		// only activities started after the scan.
		assertEquals(started.intent, shadowOf(main).getNextStartedActivity());
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
		// The camera that CaptureActivity opened is read from CameraManager's private field, so
		// its size and callback can be reached.
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// One preview frame delivered through the callback is enough for the screen to decode the
		// code and finish.
		shadowOf(camera).invokePreviewCallback(nv21(text, size.width, size.height));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		Intent data = shadowOf(capture).getResultIntent();
		assertEquals(text, data.getStringExtra("result"));
		// The capture screen's own result is what gets passed back to the main screen.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A w x h NV21 frame: white, with a QR code of text in the middle. */
	static byte[] nv21(String text, int w, int h) throws Exception {
		// The QR takes three quarters of the shorter side. For 640x480 the side is 360, and the
		// frame is 640*480*3/2 = 460800 bytes.
		int side = Math.min(w, h) * 3 / 4;
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// NV21 is a w*h luma plane followed by w*h/2 interleaved chroma bytes.
		byte[] frame = new byte[w * h * 3 / 2];
		// 128 is neutral chroma across the whole buffer; the next fill then makes the luma plane
		// white.
		Arrays.fill(frame, (byte) 128);
		Arrays.fill(frame, 0, w * h, (byte) 255);
		// Centres using the matrix's own size, which the writer may return larger than requested.
		int left = (w - qr.getWidth()) / 2, top = (h - qr.getHeight()) / 2;
		for (int y = 0; y < qr.getHeight(); y++)
			for (int x = 0; x < qr.getWidth(); x++)
				if (qr.get(x, y))
					frame[(top + y) * w + left + x] = 0;
		return frame;
	}

	static boolean await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Up to 10 s of wall time. Each round runs the main-looper tasks that are due and sleeps
		// 50 ms for background threads.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Returns the final state instead of asserting, so each caller decides whether a timeout
		// fails.
		return condition.getAsBoolean();
	}

	private static Intent awaitStarted(MainActivity main) throws InterruptedException {
		// Peeks while polling so the intent stays queued until it is taken once.
		assertTrue(await(() -> shadowOf(main).peekNextStartedActivity() != null));
		return shadowOf(main).getNextStartedActivity();
	}
}
