/*
 * Checks that opening the input screen sends control 12 to the PC, carrying the telephony IMEI and
 * IMSI and an app list led by this package, and that SettingsStore then records the info as sent.
 * Unlike the other input tests, the link here is built with false. Closing and opening the screen
 * again must send no further message.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.iflytek.pcconnector.connect.SettingsStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first connection sends the device info to the PC, once. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	@Test
	public void firstConnectionSendsDeviceInfoOnce() throws Exception {
		try (InputLink link = new InputLink(false)) {
			TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
			// Fixed values on the shadow TelephonyManager, so the fields of the extra object can
			// be matched exactly.
			shadowOf(tm).setDeviceId("860000000000001");
			shadowOf(tm).setSubscriberId("460001234567890");
			link.openInput();
			JSONObject stats = link.nextControl();
			assertEquals(12, stats.getInt("control"));
			JSONObject info = stats.getJSONObject("extra");
			assertEquals("860000000000001", info.getString("imei"));
			assertEquals("460001234567890", info.getString("imsi"));
			assertTrue(info.getJSONArray("apps").getString(0).startsWith("com.iflytek.pcconnector:"));
			assertTrue(SettingsStore.isSendStatisticInfo());

			// Action 4 closes the screen. After it is opened again, awaitMessage is expected to
			// give null within 1000 ms.
			link.command(4, 1, 0);
			link.returnToMain();
			link.openInput();
			assertNull(link.pc.awaitMessage(1000));
		}
	}
}
