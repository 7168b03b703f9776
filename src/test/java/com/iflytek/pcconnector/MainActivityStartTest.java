/*
 * Starts MainActivity under Robolectric with loopback WiFi and the app's services bound, and
 * checks what the first screen shows. It then checks that SettingsStore has a BLC uid again after
 * a screen was destroyed and the preferences were wiped. Each test first calls TestHost.wifiUp and
 * TestHost.bindServices, because the screen reads the WiFi state and binds services while setup()
 * runs.
 */
package com.iflytek.pcconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.pcconnector.connect.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

	@Test
	public void startShowsMicNameScanButtonAndWifiLine() throws Exception {
		TestHost.wifiUp();
		TestHost.bindServices();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		TextView title = activity.findViewById(R.id.title);
		assertEquals(activity.getString(R.string.app_title), title.getText().toString());
		Button scan = activity.findViewById(R.id.startscan);
		assertEquals(View.VISIBLE, scan.getVisibility());
		assertTrue(scan.isEnabled());
		TextView wifi = activity.findViewById(R.id.wifiinfo);
		// The WiFi line only has to begin with the have-network text; the rest of that line is not
		// compared.
		assertTrue(wifi.getText().toString().startsWith(activity.getString(R.string.have_wifi_network)));
	}

	@Test
	public void blcSignsInAgainAfterTheScreenWasDestroyed() throws Exception {
		TestHost.wifiUp();
		TestHost.bindServices();
		TestHost.resetSettings();
		// A first screen is created and destroyed, and then the "SETTINGS" preferences are
		// emptied, so no uid stored by that first run can satisfy the final assertion.
		Robolectric.buildActivity(MainActivity.class).setup().destroy();
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", 0).edit().clear().commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Passes only if the second screen's start obtained and stored a uid again.
		assertNotNull(SettingsStore.getBlcUid());
	}
}
