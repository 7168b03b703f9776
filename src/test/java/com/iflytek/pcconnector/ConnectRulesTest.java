/*
 * Robolectric tests on MainActivity with a stub ServiceCommands that records each connectDevices
 * call as the connect type followed by host:port pairs. scan sends one code through
 * handleScanResult and returns the first recorded request, or null if none was made; a null is
 * then paired with a toast check. The USB test sends message 1 to connectStateHandler repeatedly
 * and checks attemptsl counts and which popup appears.
 */
package com.iflytek.pcconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.pcconnector.connect.SettingsStore;
import com.iflytek.pcconnector.message.PcInfo;
import com.iflytek.pcconnector.socket.ServiceCommands;
import com.iflytek.pcconnector.socket.StatusListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The code formats handleScanResult reads, and ConnectStateHandler's retry limit and popup choice. */
@RunWith(RobolectricTestRunner.class)
public class ConnectRulesTest {

	private MainActivity activity;
	private final List<String> connects = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Settings are reset before and after each test, so a PC remembered in one test cannot
		// turn a rematch into a connect in another.
		TestHost.resetSettings();
		TestHost.wifiUp();
		TestHost.bindServices();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the main-looper work posted during setup before the stub replaces socketClient.
		shadowOf(Looper.getMainLooper()).idle();
		// With bound set and the stub in socketClient, handleScanResult sends its requests to the
		// recording stub instead of to a real service.
		activity.bound = true;
		activity.socketClient = new ServiceCommands() {
			public void disconnect() {}
			public void listen(int port) {}
			public void setStatusListener(StatusListener listener) {}
			public void connectDevices(ArrayList devices, int connectType) {
				StringBuilder sb = new StringBuilder().append(connectType);
				for (Object o : devices)
					sb.append(' ').append(((PcInfo) o).getHost()).append(':').append(((PcInfo) o).getPort());
				connects.add(sb.toString());
			}
		};
	}

	@After
	public void tearDown() throws Exception {
		TestHost.resetSettings();
	}

	private String scan(String code) {
		connects.clear();
		activity.handleScanResult(code);
		return connects.isEmpty() ? null : connects.get(0);
	}

	@Test
	public void scanResultFormats() {
		// code: and code= carry the port and the last three address bytes; the first comes from the phone's WiFi address
		assertEquals("0 127.10.11.12:27005 127.0.0.1:26970", scan("code:ze3v0|01"));
		assertEquals("0 127.10.11.12:27005", scan("http://pc.example/?code=ze3v0"));
		assertEquals("ze3v0", activity.lastCode);
		// fcode carries the whole address
		assertEquals("0 192.168.1.5:26975", scan("fcode:51hge139"));
		assertEquals("0 192.168.1.5:26975", scan("http://pc.example/?fcode=51hge139"));
		assertTrue(activity.isFcode);
		// JSON: port p, addresses If in network byte order read low byte first
		assertEquals("0 192.168.1.5:27000", scan("{\"p\":27000,\"IfA\":[{\"If\":83994816}]}"));

		// Three inputs are rejected, each with no request and its own toast: JSON without
		// addresses, a download link instead of a connect code, and an empty string.
		assertNull(scan("{\"p\":27000}"));
		assertEquals(activity.getString(R.string.result_not_have_server_info), ShadowToast.getTextOfLatestToast());
		assertNull(scan("http://files.example/pc-receiver.exe"));
		assertEquals(activity.getString(R.string.is_download_code_not_connect_code), ShadowToast.getTextOfLatestToast());
		assertNull(scan(""));
		assertEquals(activity.getString(R.string.scan_err_null_result), ShadowToast.getTextOfLatestToast());

		// with a remembered PC the request is a connect (1) rather than a rematch (0)
		SettingsStore.setMatchedPcInfo("code:01");
		assertEquals("1 127.0.0.1:26970", scan("code:01"));
	}

	@Test
	public void usbModeRetriesTwiceThenShowsTheUsbReconnectPopup() {
		// Mode 1 with connecting set is the USB path on which the handler counts retries.
		activity.mode = 1;
		activity.connecting = true;
		// The first two messages each add one attempt while the USB popup stays hidden.
		for (int i = 1; i <= 2; i++) {
			activity.connectStateHandler.sendEmptyMessage(1);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(i, activity.connectAttempts);
			assertFalse(activity.usbReconnectPopup.isShowing());
		}
		assertFalse(activity.usbNegativeButton.isEnabled());
		// The third message goes past the two retries. The USB popup appears with the failure text
		// and an enabled negative button, and the network reconnect popup is never created.
		activity.connectStateHandler.sendEmptyMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.usbReconnectPopup.isShowing());
		assertTrue(activity.usbNegativeButton.isEnabled());
		assertEquals(activity.getString(R.string.usb_reconnect_msg_fail), activity.usbReconnectMsgView.getText().toString());
		assertNull(activity.reconnectPopup);
	}
}
