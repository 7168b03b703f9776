/*
 * Tests each way the input screen ends, each on an InputLink whose main screen has already opened
 * NewInput. The back key opens an exit popup: cancelling keeps input, and confirming sends control
 * 1 to the PC and returns RESULT_EXIT, after which the main screen finishes too. A phone call
 * blocks the mic with a toast. WiFi loss sends control 1 and closes. Losing the socket service
 * returns RESULT_DISCONNECTED, after which the main screen opens input again. The PC closing its
 * socket gives a toast with the reason and the same result.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.iflytek.pcconnector.R;
import com.iflytek.pcconnector.TestHost;
import com.iflytek.pcconnector.config.RequestCodes;
import com.iflytek.pcconnector.socket.SocketService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Leaving the input screen: back key, phone call, WiFi, service and PC lost. */
@RunWith(RobolectricTestRunner.class)
public class ExitAndLinkLossTest {

	/**
	 * The back key only asks; the popup must be showing before a test clicks in it.
	 */
	private static void back(NewInput in) {
		in.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(in.exitWindow.isShowing());
	}

	@Test
	public void backAsksCancelKeepsInputConfirmClosesBothScreens() throws Exception {
		try (InputLink link = new InputLink(true)) {
			NewInput in = link.openInput();
			back(in);
			in.exitWindow.getContentView().findViewById(R.id.exit_dialog_negative_button).performClick();
			assertFalse(in.exitWindow.isShowing());
			assertFalse(in.isFinishing());
			back(in);
			in.exitWindow.getContentView().findViewById(R.id.exit_dialog_positive_button).performClick();
			// Confirming sends control 1 to the PC before the screen closes.
			assertEquals(1, link.nextControl().getInt("control"));
			// returnToMain delivers the result in Android's order, so the main screen's handling
			// of RESULT_EXIT runs.
			assertEquals(RequestCodes.RESULT_EXIT, link.returnToMain());
			assertTrue(link.main.isFinishing());
		}
	}

	@Test
	public void duringACallTheMicToasts() throws Exception {
		try (InputLink link = new InputLink(true)) {
			NewInput in = link.openInput();
			TelephonyManager tm = (TelephonyManager) in.getSystemService(Context.TELEPHONY_SERVICE);
			// Puts the phone in an off-hook call; the idle below delivers the change on the main
			// looper.
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
			InputLink.idle();
			long t = SystemClock.uptimeMillis();
			in.volumeView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
			InputLink.awaitToast(in.getString(R.string.in_calling_mic_not_available));
			// asrType is still null, so no recognition session was started.
			assertNull("no session starts during the call", ReflectionHelpers.getField(in.recognizer, "asrType"));
		}
	}

	@Test
	public void wifiLostTellsPcAndCloses() throws Exception {
		try (InputLink link = new InputLink(true)) {
			NewInput in = link.openInput();
			TestHost.wifiDown();
			// Robolectric sends no connectivity broadcast by itself, so the test sends one after
			// changing the network state.
			in.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			InputLink.awaitToast(in.getString(R.string.phone_wifi_disconnect));
			assertEquals(1, link.nextControl().getInt("control"));
			assertTrue(in.isFinishing());
		}
	}

	@Test
	public void serviceLostReturnsDisconnectedAndMainReconnects() throws Exception {
		try (InputLink link = new InputLink(true)) {
			NewInput in = link.openInput();
			// Simulates the service going away by calling the input screen's own connection, found
			// among those bound to the application.
			for (ServiceConnection c : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections())
				if (c instanceof NewInputServiceConnection)
					c.onServiceDisconnected(new ComponentName(in, SocketService.class));
			InputLink.awaitToast(in.getString(R.string.stop_input_should_reconnect_network_disconnect));
			assertEquals(RequestCodes.RESULT_DISCONNECTED, link.returnToMain());
			// The main screen must reconnect and open a new input screen; openInput times out if
			// it does not.
			link.openInput();
		}
	}

	@Test
	public void pcGoneToastsReasonAndReturnsDisconnected() throws Exception {
		try (InputLink link = new InputLink(true)) {
			NewInput in = link.openInput();
			link.pc.close();
			// The toast is the two strings joined by a comma.
			InputLink.awaitToast(in.getString(R.string.pc_disconnect_or_network_bad) + ","
					+ in.getString(R.string.stop_input_should_reconnect));
			assertTrue(in.isFinishing());
			assertEquals(RequestCodes.RESULT_DISCONNECTED, shadowOf(in).getResultCode());
		}
	}
}
