/*
 * Tests the three items of NewInput's settings menu, each on an InputLink. menu opens the popup
 * with the settings button, clicks one item and checks that the popup closed. Renaming updates the
 * title and the stored mic name and sends control 10 with the old and new names. Forgetting clears
 * both stored pairings and finishes with RESULT_UNMATCH. Version update binds a connection whose
 * simple class name is DownloadServiceConnection.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ServiceConnection;
import android.view.View;
import android.widget.EditText;

import com.iflytek.pcconnector.R;
import com.iflytek.pcconnector.config.RequestCodes;
import com.iflytek.pcconnector.connect.SettingsStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The input screen's menu: rename the mic, forget the PC, version update. */
@RunWith(RobolectricTestRunner.class)
public class InputMenuTest {

	private static void menu(NewInput in, int item) {
		in.settingButton.performClick();
		assertTrue(in.settingMenu.isShowing());
		in.settingMenu.getContentView().findViewById(item).performClick();
		assertFalse(in.settingMenu.isShowing());
	}

	@Test
	public void renameChangesTitleAndStoreAndTellsPc() throws Exception {
		try (InputLink link = new InputLink(true)) {
			NewInput in = link.openInput();
			String old = in.titleText.getText().toString();
			menu(in, R.id.menu_rename);
			// The rename dialog is a separate window, found by the id of its text field.
			View popup = InputLink.popup(in, R.id.set_mic_name_name);
			((EditText) popup.findViewById(R.id.set_mic_name_name)).setText("书房");
			popup.findViewById(R.id.set_mic_name_positive_button).performClick();
			assertEquals("书房", in.titleText.getText().toString());
			assertEquals("书房", SettingsStore.getMicName());
			// openInput already consumed the rename line sent at start, so this control message is
			// the one the user's rename sent.
			JSONObject rename = link.nextControl();
			assertEquals(10, rename.getInt("control"));
			// old is the title shown before the rename.
			assertEquals(old, rename.getJSONObject("extra").getString("oldname"));
			assertEquals("书房", rename.getJSONObject("extra").getString("newname"));
		}
	}

	@Test
	public void forgetClearsPairingsAndReturnsUnmatch() throws Exception {
		try (InputLink link = new InputLink(true)) {
			NewInput in = link.openInput();
			// A USB pairing is added so the test shows that forgetting clears it too, not only the
			// WiFi pairing InputLink stored.
			SettingsStore.setMatchedUsbPcInfo("code:1");
			menu(in, R.id.menu_match);
			assertNull(SettingsStore.getMatchedPcInfo());
			assertNull(SettingsStore.getMatchedUsbPcInfo());
			assertTrue(in.isFinishing());
			assertEquals(RequestCodes.RESULT_UNMATCH, shadowOf(in).getResultCode());
		}
	}

	@Test
	public void versionUpdateStartsTheUpdateCheck() throws Exception {
		try (InputLink link = new InputLink(true)) {
			NewInput in = link.openInput();
			menu(in, R.id.menu_version_update);
			boolean checking = false;
			for (ServiceConnection c : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections())
				checking |= c.getClass().getSimpleName().equals("DownloadServiceConnection");
			assertTrue(checking);
		}
	}
}
