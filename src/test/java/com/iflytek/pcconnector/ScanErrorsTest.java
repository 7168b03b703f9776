/*
 * Exercises the ways a QR scan started from MainActivity can fail, and checks the toast each one
 * leaves. It uses ScanPairTest's startMain, scan and await helpers. tapScan starts the scanner and
 * checks its request code, and returnResult passes a built CaptureActivity's result back to the
 * main screen. The camera failure case swaps in the BusyCamera shadow for that one test only
 * through @Config, so the other tests keep Robolectric's working camera.
 */
package com.iflytek.pcconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.iflytek.pcconnector.config.RequestCodes;
import com.iflytek.pcconnector.connect.SettingsStore;
import com.iflytek.pcconnector.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** The QR scan's error paths: a QR that is no pairing code, a cancelled scan, a camera that won't open, the scan button's guard. */
@RunWith(RobolectricTestRunner.class)
public class ScanErrorsTest {

	/** A camera that is busy or refused: Camera.open throws. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		/**
		 * Replaces the static Camera.open, so CaptureActivity's open call throws.
		 */
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestHost.resetSettings();
		TestHost.wifiUp();
		TestHost.bindServices();
		// Each test starts from a fresh main screen with no pairing.
		main = ScanPairTest.startMain(new Intent());
	}

	@After
	public void tearDown() {
		TestHost.resetSettings();
	}

	@Test
	public void qrTextsThatAreNoPairingCodeToast() throws Exception {
		ScanPairTest.scan(main, "hello world");
		assertEquals(main.getString(R.string.result_not_have_server_info), ShadowToast.getTextOfLatestToast());
		// Waits for the screen's scan guard to clear, because the next scan's button tap is
		// ignored while scanLaunched is still set.
		assertTrue(ScanPairTest.await(() -> !main.scanLaunched));
		// A link-like QR text gets its own toast, distinct from the generic not-a-code toast, and
		// nothing gets stored either way.
		ScanPairTest.scan(main, "http://files.example/pcconnector.apk");
		assertEquals(main.getString(R.string.is_download_code_not_connect_code), ShadowToast.getTextOfLatestToast());
		assertNull(SettingsStore.getMatchedPcInfo());
	}

	@Test
	public void cancelledScanToasts() {
		IntentForResult started = tapScan();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
		// Backing out of the capture screen finishes it; its result code and data are then passed
		// to the main screen as they stand.
		capture.onBackPressed();
		assertTrue(capture.isFinishing());
		returnResult(started, capture);
		assertEquals(main.getString(R.string.not_have_result_or_cancle), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void cameraThatWontOpenToasts() {
		IntentForResult started = tapScan();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
		// The failed open makes the capture screen finish at once with RESULT_CAMERA_FAIL.
		assertTrue(capture.isFinishing());
		assertEquals(RequestCodes.RESULT_CAMERA_FAIL, shadowOf(capture).getResultCode());
		returnResult(started, capture);
		assertEquals(main.getString(R.string.camera_open_fail_black_screen), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scanButtonStartsOneScannerUntil500msAfterItReturns() throws Exception {
		IntentForResult started = tapScan();
		// A second tap while the scanner is out starts nothing.
		main.findViewById(R.id.startscan).performClick();
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		// Right after the result comes back, a tap is still ignored; the guard only lifts later.
		main.findViewById(R.id.startscan).performClick();
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		long back = System.currentTimeMillis();
		assertTrue(ScanPairTest.await(() -> !main.scanLaunched));
		// Wall-clock time from the result to the guard lifting; 400 ms is a lower bound that
		// leaves room below 500 ms.
		assertTrue(System.currentTimeMillis() - back >= 400);
		// tapScan asserts that a scanner does start once the guard has cleared.
		tapScan();
	}

	private IntentForResult tapScan() {
		main.findViewById(R.id.startscan).performClick();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
		// The request code is checked so the result is routed the way the screen expects.
		assertEquals(RequestCodes.REQUEST_SCAN, started.requestCode);
		return started;
	}

	private void returnResult(IntentForResult started, CaptureActivity capture) {
		shadowOf(main).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		// Runs whatever the result handler posted, such as the toast, before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
