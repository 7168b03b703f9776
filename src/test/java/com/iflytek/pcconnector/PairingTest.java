package com.iflytek.pcconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.pcconnector.config.RequestCodes;
import com.iflytek.pcconnector.connect.SettingsStore;
import com.iflytek.pcconnector.newinput.inputactivity.NewInput;
import com.iflytek.pcconnector.zxing.activity.CaptureActivity;
import com.iflytek.stubs.pc.PcReceiver;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Pairing by typed code, reconnect, refusal and forgetting the PC on the main screen, driven through MainActivity's views against a loopback PC. */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {

	/**
	 * Created only by the tests that need a live PC; tearDown closes it when it is set.
	 */
	private PcReceiver pc;
	private MainActivity activity;
	/**
	 * The bound, non-listening socket from holdFreePort. pcGoneRetries closes it early so a PC can
	 * take the port.
	 */
	private Socket held;

	@Before
	public void setUp() throws Exception {
		TestHost.resetSettings();
		TestHost.wifiUp();
		TestHost.bindServices();
	}

	@After
	public void tearDown() throws Exception {
		if (pc != null)
			pc.close();
		if (held != null)
			held.close();
		TestHost.resetSettings();
	}


	/** Starts MainActivity from the launcher, with the PC of this code remembered unless null. */
	private void start(String paired) {
		if (paired != null) {
			// getInstance runs first so that the static setter writes into a store tied to the
			// application.
			SettingsStore.getInstance(RuntimeEnvironment.getApplication());
			SettingsStore.setMatchedPcInfo("code:" + paired);
		}
		// A launcher intent, so the screen takes its normal start path and not the deep-link path.
		activity = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// Runs the main-looper work that setup() posted, such as the reconnect that a remembered
		// code starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void typeCode(String code) {
		// Tapping the code view creates and shows inputCodePopup, which the next lines then reach
		// through its content view.
		activity.findViewById(R.id.code).performClick();
		View popup = activity.inputCodePopup.getContentView();
		((TextView) popup.findViewById(R.id.input_code_code)).setText(code);
		popup.findViewById(R.id.input_code_positive_button).performClick();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls for up to 10 s of wall time. Each round moves the main-looper clock on 100 ms, so
		// delayed retries and timeouts fire, and sleeps 20 ms so socket threads can progress.
		long end = System.currentTimeMillis() + 10000;
		boolean ok;
		while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// Asserts on the last value polled, so a timeout fails the test here rather than returning
		// quietly.
		assertTrue(ok);
	}

	private Intent awaitStarted() throws InterruptedException {
		// A one-element array lets the lambda hand out the started intent, since the lambda cannot
		// assign a local variable.
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean showing(PopupWindow popup) {
		// Null-tolerant, because the popup fields stay null until the screen first builds each
		// popup.
		return popup != null && popup.isShowing();
	}

	private static void click(PopupWindow popup, int id) {
		popup.getContentView().findViewById(id).performClick();
	}

	/** Holds a port of 26970..27005 at 127.0.0.1 bound but not listening: no PC there, and no one else's either. */
	private int holdFreePort() throws Exception {
		// Tries 36 consecutive ports from BASE_PORT, so the offset always fits in one base-36
		// digit. The first port that binds is kept open in held.
		for (int p = PcReceiver.BASE_PORT; p < PcReceiver.BASE_PORT + 36; p++) {
			Socket s = new Socket();
			try {
				// A bound plain Socket does not listen, so the app's connects to this port are
				// refused while no other process can claim it.
				s.bind(new InetSocketAddress("127.0.0.1", p));
				held = s;
				return p;
			} catch (java.io.IOException e) {
				// The port is taken; this socket is closed and the next port is tried.
				s.close();
			}
		}
		throw new IllegalStateException("no free port");
	}

	private static String code(int port) {
		// The offset becomes one base-36 digit followed by "1". For example, BASE_PORT + 11 gives
		// "b1", and BASE_PORT itself gives "01".
		return Integer.toString(port - PcReceiver.BASE_PORT, 36) + "1";
	}

	private void assertUnmatched() {
		// Unmatched means three things together: no stored PC, the code entry visible again, and
		// the no-match tip text.
		assertNull(SettingsStore.getMatchedPcInfo());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.code).getVisibility());
		assertEquals(activity.getString(R.string.main_tip_no_match), text(R.id.tiptext1));
	}

	@Test
	public void typedCodePairsAndOpensNewInput() throws Exception {
		// Port 0 lets the stub pick any free port, which its getCode then encodes.
		pc = new PcReceiver(0, false, false, 0).start();
		start(null);
		typeCode(pc.getCode());
		// Read right after the tap, because the later success toast replaces the latest toast.
		assertEquals("the wait toast stays up as long as a toast can", Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		Intent next = awaitStarted();

		assertEquals(NewInput.class.getName(), next.getComponent().getClassName());
		// Defaults to -1, so a missing extra fails the comparison instead of passing as 0.
		assertEquals(0, next.getIntExtra("mode", -1));
		assertEquals(activity.getString(R.string.wifi_connect_success), ShadowToast.getTextOfLatestToast());
		assertEquals("code:" + pc.getCode(), SettingsStore.getMatchedPcInfo());
		// Typing a code makes the app send the rematch action, whereas a remembered code at start
		// sends connect (see the refusal and reconnect tests).
		assertTrue(pc.awaitMessage(1000).contains("\"action\":\"rematch\""));

		// Builds the started intent into a real NewInput, to check that it stays open and talks to
		// the same PC.
		NewInput input = Robolectric.buildActivity(NewInput.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(input.isFinishing());
		assertTrue(pc.awaitMessage(2000).contains("\"control\":10"));
	}

	@Test
	public void backAsksBeforeExitAndClosesTheShowingPopup() throws Exception {
		pc = new PcReceiver(0, false, false, 0).start();
		start(null);
		// Both halves of the key press are sent; the exit popup is checked only after the UP
		// event.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(showing(activity.exitPopup));
		assertFalse(activity.isFinishing());
		click(activity.exitPopup, R.id.exit_dialog_negative_button);

		// the code popup was shown and closed before: back now closes the no-WiFi popup
		typeCode(pc.getCode());
		Intent next = awaitStarted();
		// WiFi is dropped before NewInput reports RESULT_UNMATCH, so the screen responds with the
		// no-WiFi popup rather than the unmatched layout.
		TestHost.wifiDown();
		shadowOf(activity).receiveResult(next, RequestCodes.RESULT_UNMATCH, null);
		assertTrue(showing(activity.noWifiPopup));
		// Only ACTION_DOWN is sent here, and that alone closes the no-WiFi popup.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.noWifiPopup.isShowing());
	}

	@Test
	public void illegalCodeToastsAndClearsTheField() throws Exception {
		start(null);
		// The hyphen is not a base-36 character, so the code is rejected before any connect is
		// tried.
		typeCode("ab-c");
		TextView field = activity.inputCodePopup.getContentView().findViewById(R.id.input_code_code);
		assertEquals(activity.getString(R.string.inut_code_illegal), ShadowToast.getTextOfLatestToast());
		assertEquals("", field.getText().toString());
		assertTrue(activity.inputCodePopup.isShowing());
	}

	@Test
	public void noPcOffersReinputOrRescanByHowTheAttemptBegan() throws Exception {
		// A code that points at the held port, so every connect attempt is refused.
		String code = code(holdFreePort());
		start(null);
		typeCode(code);
		await(() -> showing(activity.connectFailPopup));
		// The failure popup's button text depends on how the attempt began: a typed code offers
		// re-input.
		assertEquals(activity.getString(R.string.connect_fail_dialog_reinput), activity.rescanButton.getText().toString());
		activity.rescanButton.performClick();
		assertFalse(activity.connectFailPopup.isShowing());
		assertTrue(activity.inputCodePopup.isShowing());
		// Cancels the reopened code popup so the scan button can be used next.
		activity.inputCodePopup.getContentView().findViewById(R.id.input_code_negative_button).performClick();

		activity.findViewById(R.id.startscan).performClick();
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// Hands back the same failing code as a scan result, so this attempt counts as begun by
		// scanning.
		shadowOf(activity).receiveResult(scan, android.app.Activity.RESULT_OK,
				new Intent().putExtra("result", "code:" + code));
		await(() -> showing(activity.connectFailPopup));
		// Now the same button offers a rescan, and tapping it starts CaptureActivity again.
		assertEquals(activity.getString(R.string.connect_fail_dialog_rescan), activity.rescanButton.getText().toString());
		activity.rescanButton.performClick();
		assertEquals(CaptureActivity.class.getName(),
				shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void refusalShowsMatchFailPopupWhoseButtonsForgetOrClose() throws Exception {
		// The third constructor argument set to true makes this PC refuse the app's request, as
		// the matchFail popup then shows.
		pc = new PcReceiver(0, false, true, 0).start();
		// Starting with the code remembered makes the screen connect on its own at launch.
		start(pc.getCode());
		await(() -> showing(activity.matchFailPopup));
		assertTrue(pc.awaitMessage(1000).contains("\"action\":\"connect\""));
		// The positive button forgets the PC, which assertUnmatched then checks.
		click(activity.matchFailPopup, R.id.match_failed_positive_button);
		assertFalse(activity.matchFailPopup.isShowing());
		assertUnmatched();

		typeCode(pc.getCode());
		await(() -> showing(activity.matchFailPopup));
		// A refused typed code never stores a pairing.
		assertNull(SettingsStore.getMatchedPcInfo());
		click(activity.matchFailPopup, R.id.match_failed_negative_button);
		// The negative button closes the whole screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rememberedPcReconnectsAtStart() throws Exception {
		pc = new PcReceiver(0, false, false, 0).start();
		start(pc.getCode());
		// The no-connect tip is already shown right after start, while the connect attempt is
		// still running.
		assertEquals(activity.getString(R.string.main_tip_no_connect), text(R.id.tiptext1));
		assertEquals(NewInput.class.getName(), awaitStarted().getComponent().getClassName());
		assertTrue(pc.awaitMessage(1000).contains("\"action\":\"connect\""));
	}

	@Test
	public void pcGoneRetriesToTheLimitThenRetryOrBackFromThePopup() throws Exception {
		int port = holdFreePort();
		start(code(port));
		// Waits until the retries are used up, which the test recognises by the popup showing with
		// its negative button enabled.
		await(() -> showing(activity.reconnectPopup) && activity.reconnectNegativeButton.isEnabled());
		// After retrying to its limit, the screen has made six attempts in all.
		assertEquals(6, activity.connectAttempts);
		assertEquals(activity.getString(R.string.reconnect_title_fail), activity.reconnectTitleView.getText().toString());

		// Back hides the reconnect popup and shows the exit popup in its place; cancelling that
		// restores the reconnect popup with its plain title.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(showing(activity.exitPopup));
		assertFalse(activity.reconnectPopup.isShowing());
		click(activity.exitPopup, R.id.exit_dialog_negative_button);
		assertFalse(activity.exitPopup.isShowing());
		assertTrue(activity.reconnectPopup.isShowing());
		assertEquals(activity.getString(R.string.reconnect_title), activity.reconnectTitleView.getText().toString());

		// Waits for the retry button's neighbour to become usable again before retrying.
		await(() -> activity.reconnectNegativeButton.isEnabled());
		// The held port is released first so the new stub can listen on exactly that port, which
		// matches the remembered code.
		held.close();
		pc = new PcReceiver(port, false, false, 0).start();
		click(activity.reconnectPopup, R.id.reconnect_positive_button);
		assertEquals(NewInput.class.getName(), awaitStarted().getComponent().getClassName());
		assertFalse(activity.reconnectPopup.isShowing());
	}

	@Test
	public void reconnectPopupForgetReturnsToUnmatched() throws Exception {
		start(code(holdFreePort()));
		await(() -> showing(activity.reconnectPopup) && activity.reconnectNegativeButton.isEnabled());
		// The negative button here forgets the PC rather than just closing the popup.
		click(activity.reconnectPopup, R.id.reconnect_negative_button);
		assertFalse(activity.reconnectPopup.isShowing());
		assertUnmatched();
	}

	@Test
	public void settingsMenuForgetsThePcAndRenamesTheMic() throws Exception {
		// A remembered code is needed so that forgetting from the menu has something to clear; its
		// connects simply fail.
		start(code(holdFreePort()));
		activity.findViewById(R.id.title_setting).performClick();
		assertTrue(activity.settingMenuPopup.isShowing());
		click(activity.settingMenuPopup, R.id.menu_match);
		assertFalse(activity.settingMenuPopup.isShowing());
		assertUnmatched();

		activity.findViewById(R.id.title_setting).performClick();
		click(activity.settingMenuPopup, R.id.menu_rename);
		// The rename popup is not held in a field, so the application's latest popup window is
		// used to reach it.
		View rename = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((TextView) rename.findViewById(R.id.set_mic_name_name)).setText("Desk mic");
		rename.findViewById(R.id.set_mic_name_positive_button).performClick();
		assertEquals("Desk mic", text(R.id.title));
		assertEquals("Desk mic", SettingsStore.getMicName());
	}

	@Test
	public void wifiLostAndRegainedUpdateTheScreen() throws Exception {
		start(null);
		TextView wifi = activity.findViewById(R.id.wifiinfo);
		TestHost.wifiDown();
		// Changing the shadows alone does not update the screen; the connectivity broadcast makes
		// its receiver re-read the state.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.please_connect_wifi_network), wifi.getText().toString());
		assertFalse(activity.findViewById(R.id.startscan).isEnabled());
		// Without WiFi the scan button is disabled and the code entry is hidden; both return when
		// WiFi is back.
		assertEquals(View.GONE, activity.findViewById(R.id.code).getVisibility());

		TestHost.wifiUp();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wifi.getText().toString().startsWith(activity.getString(R.string.have_wifi_network)));
		assertTrue(activity.findViewById(R.id.startscan).isEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.code).getVisibility());
	}
}
