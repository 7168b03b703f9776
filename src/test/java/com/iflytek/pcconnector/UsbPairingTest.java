package com.iflytek.pcconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.iflytek.pcconnector.connect.SettingsStore;
import com.iflytek.pcconnector.newinput.inputactivity.NewInput;
import com.iflytek.stubs.pc.PcReceiver;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** USB pairing (the PC's broadcast, the phone listens, the PC connects) and the guide screen. */
@RunWith(RobolectricTestRunner.class)
public class UsbPairingTest {

	/**
	 * The Robolectric application; stored settings, manifest receivers and started activities are
	 * all reached through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private PcReceiver pc;
	/**
	 * Set only by usbPopupSwitchesToWifiPairing, which holds the port so every listen on it fails;
	 * closed in tearDown.
	 */
	private ServerSocket busy;
	private int port;

	@Before
	public void setUp() throws Exception {
		TestHost.bindServices();
		// The store is created with the application before the static clear calls below use it.
		SettingsStore.getInstance(app);
		// Both pairings start empty, so the checks on what a broadcast stored see only this test's
		// write.
		SettingsStore.clearMatchedPcInfo();
		SettingsStore.clearMatchedUsbPcInfo();
		port = freePort();
	}

	@After
	public void tearDown() throws IOException {
		if (pc != null)
			pc.close();
		if (busy != null)
			busy.close();
	}

	@Test
	public void broadcastPairsOverUsbAndOpensInputWithoutWifi() throws Exception {
		// WiFi is down but mobile data is connected; USB pairing must still open input, unlike the
		// no-network case in the next test.
		mobileOnly();
		MainActivity main = startFromBroadcast(code());
		pc = new PcReceiver(port, true, false).start();
		Intent input = awaitNewInput(main);
		assertEquals(app.getString(R.string.usb_connect_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, input.getIntExtra("mode", 0));
		assertEquals("code:" + code(), SettingsStore.getMatchedUsbPcInfo());

		NewInput newInput = Robolectric.buildActivity(NewInput.class, input).setup().get();
		// The first line the PC receives must carry mode 1, the mode the input screen was opened
		// with.
		String first = pc.awaitMessage(5000);
		assertTrue(first, first.contains("\"mode\":1"));
		assertFalse(newInput.isFinishing());

		// The PC goes away: input closes, and leaving it in USB mode drops the USB pairing.
		pc.close();
		// await keeps advancing the looper until NewInput notices the closed socket and finishes.
		assertTrue(await(newInput::isFinishing));
		// Robolectric does not pass results between separately built activities, so NewInput's
		// result code goes to MainActivity by hand; handling that result is what clears the USB
		// pairing here.
		shadowOf(main).receiveResult(input, shadowOf(newInput).getResultCode(), null);
		assertNull(SettingsStore.getMatchedUsbPcInfo());
		assertTrue(main.noWifiPopup.isShowing());
	}

	@Test
	public void connectedWithoutAnyNetworkDropsTheLinkAndShowsNoWifi() throws Exception {
		// No network at all: the PC still connects, but the phone drops the link.
		TestHost.wifiDown();
		MainActivity main = startFromBroadcast(code());
		pc = new PcReceiver(port, true, false).start();
		assertTrue(await(() -> app.getString(R.string.usb_connect_fail_no_net).equals(ShadowToast.getTextOfLatestToast())));
		// No input screen was started.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(main.noWifiPopup.isShowing());
		assertFalse(main.settingButton.isEnabled());
	}

	@Test
	public void nobodyConnectsRetriesTwiceThenPopupRetriesUsb() throws Exception {
		TestHost.wifiUp();
		MainActivity main = startFromBroadcast(code());
		// With WiFi up and no PC, every listen ends unanswered; the popup appears after three
		// attempts, the first one plus two retries.
		assertTrue(await(() -> main.usbReconnectPopup != null && main.usbReconnectPopup.isShowing()));
		assertEquals(3, main.connectAttempts);
		assertEquals(app.getString(R.string.reconnect_title_fail), main.usbTitleView.getText().toString());
		assertEquals(app.getString(R.string.usb_reconnect_button_wifi), main.usbPositiveButton.getText().toString());
		// The negative button carries the reconnect-positive text because it is the USB retry,
		// while the positive button switches to WiFi.
		assertEquals(app.getString(R.string.reconnect_positive), popupButton(main, R.id.reconnect_negative_button).getText().toString());
		assertTrue(main.usbNegativeButton.isEnabled());

		// Retry USB: a new round of listening, which the PC now joins.
		popupButton(main, R.id.reconnect_negative_button).performClick();
		// The retry button stays disabled while the new round listens; the PC starts only after
		// the click, so it joins this round.
		assertFalse(main.usbNegativeButton.isEnabled());
		pc = new PcReceiver(port, true, false).start();
		assertEquals(1, awaitNewInput(main).getIntExtra("mode", 0));
	}

	@Test
	public void usbPopupSwitchesToWifiPairing() throws Exception {
		busy = new ServerSocket(port); // the port is taken: each listen fails at once, as a timeout would
		TestHost.wifiUp();
		// A WiFi pairing is stored as well, so the switch can be seen clearing it.
		SettingsStore.setMatchedPcInfo("code:" + code());
		MainActivity main = failUsbUntilPopup();
		popupButton(main, R.id.reconnect_positive_button).performClick();
		assertFalse(main.usbReconnectPopup.isShowing());
		assertNull(SettingsStore.getMatchedPcInfo());
		assertNull(SettingsStore.getMatchedUsbPcInfo());
		// Mode 0 with a visible, enabled scan button means the main screen is back to WiFi
		// pairing.
		assertEquals(0, main.mode);
		assertEquals(View.VISIBLE, main.startScanButton.getVisibility());
		assertTrue(main.startScanButton.isEnabled());

		// A second round without WiFi: the same switch ends on the no-WiFi popup instead of the
		// scan button.
		TestHost.wifiDown();
		main = failUsbUntilPopup();
		popupButton(main, R.id.reconnect_positive_button).performClick();
		assertNull(SettingsStore.getMatchedUsbPcInfo());
		assertTrue(main.noWifiPopup.isShowing());
	}

	@Test
	public void guideButtonStoresValidCodeAndOpensMainInUsbMode() {
		// One code that passes validation and one that fails; both must still open MainActivity in
		// mode 1.
		for (String code : new String[] {code(), "no-code"}) {
			Intent start = new Intent(app, GuideActivity.class).putExtra("code", code);
			GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, start).setup().get();
			guide.findViewById(R.id.guide_next).performClick();
			Intent next = shadowOf(guide).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(1, next.getIntExtra("mode", 0));
			assertTrue(guide.isFinishing());
		}
		// The invalid code left the valid one in place.
		assertEquals("code:" + code(), SettingsStore.getMatchedUsbPcInfo());
	}

	@Test
	public void broadcastIgnoresOtherActionsAndInvalidCodes() throws Exception {
		// The action extra must match; with a different action nothing starts.
		broadcast(usbBroadcast(code()).putExtra("action", "other"));
		assertNull(shadowOf(app).getNextStartedActivity());
		// A bad code still starts MainActivity in mode 1, but it stores no USB pairing.
		broadcast(usbBroadcast("bad code"));
		assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("mode", 0));
		assertNull(SettingsStore.getMatchedUsbPcInfo());
	}

	/**
	 * With no PC or a taken port, every attempt fails, so this waits up to 20 s for the USB
	 * reconnect popup.
	 */
	private MainActivity failUsbUntilPopup() throws Exception {
		MainActivity main = startFromBroadcast(code());
		assertTrue(await(() -> main.usbReconnectPopup != null && main.usbReconnectPopup.isShowing()));
		return main;
	}

	/**
	 * Checks both effects of the broadcast, the stored pairing and a MainActivity start with mode
	 * 1, then builds and sets up the activity from that same intent, as Android would launch it.
	 */
	private MainActivity startFromBroadcast(String code) throws Exception {
		broadcast(usbBroadcast(code));
		assertEquals("code:" + code, SettingsStore.getMatchedUsbPcInfo());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("mode", 0));
		return Robolectric.buildActivity(MainActivity.class, started).setup().get();
	}

	/**
	 * Delivers a broadcast to the receivers the manifest declares for it, as Android does (this
	 * Robolectric set-up registers no manifest receivers itself).
	 */
	private void broadcast(Intent intent) throws Exception {
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Exactly one manifest receiver must match, so a broken intent filter fails here instead
		// of quietly delivering nothing.
		assertEquals(1, receivers.size());
		for (ResolveInfo r : receivers)
			((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
		// Runs work that onReceive posted to the main looper, so the activity start is recorded
		// before the caller checks it.
		idle();
	}

	private static Intent usbBroadcast(String code) {
		return new Intent("com.iflytek.pcusbbroadcast").putExtra("action", "com.iflytek.usbconnect").putExtra("code", code);
	}

	/** The code the PC sends: its first character carries the forwarded port (base 36 of port - 26970). */
	private String code() {
		// For example, port BASE_PORT + 35 gives the digit "z" and the code "z1"; every code built
		// here ends in "1".
		return Integer.toString(port - PcReceiver.BASE_PORT, 36) + "1";
	}

	private static Button popupButton(MainActivity main, int id) {
		return main.usbReconnectPopup.getContentView().findViewById(id);
	}

	private static Intent awaitNewInput(Activity main) throws Exception {
		Intent[] started = new Intent[1];
		// The array lets the lambda keep the intent it took, because getNextStartedActivity
		// removes it from the queue.
		assertTrue(await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null));
		assertEquals(NewInput.class.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/** A port a code can carry (26970..27005) that nothing on this machine holds. */
	private static int freePort() throws IOException {
		// Scans down from BASE_PORT + 35, the largest offset one base-36 digit holds, and returns
		// the first port that binds; the try-with-resources closes the probe socket, so the port
		// is free again on return.
		for (int p = PcReceiver.BASE_PORT + 35; p >= PcReceiver.BASE_PORT; p--) {
			try (ServerSocket s = new ServerSocket(p)) {
				return p;
			} catch (IOException e) {
				// taken
			}
		}
		// All 36 ports a code can carry are taken.
		throw new IOException("no free port");
	}

	/** Mobile data only: the phone has a network but no WiFi. */
	private static void mobileOnly() {
		TestHost.wifiDown();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean await(BooleanSupplier condition) throws InterruptedException {
		// Waits up to 20 s of wall time; each round advances the main looper by 50 ms so that
		// posted timers fire, then sleeps so the socket threads can progress.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(50);
		}
		// Callers assert on the result, so a timeout fails the test.
		return false;
	}
}
