/*
 * Drives the input screen through an InputLink linked to a PC receiver and checks the recognition
 * language three ways: by picking an item in the language dialog, by language codes in the PC's
 * replies, and by codes that are out of range or missing. Each test reads the same choice back
 * from several places: the label text, the stored setting, the recognizer's params and the control
 * sent to the PC.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.iflytek.inputmethod.business.inputdecode.impl.asr.callback.AsrParams;
import com.iflytek.pcconnector.connect.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The recognition language: the language link's dialog, and the PC's language field. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	@Test
	public void choiceShowsStoresReachesRecognizerAndTellsPc() throws Exception {
		try (InputLink link = new InputLink(true)) {
			NewInput in = link.openInput();
			in.languageText.performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Item 2 is the third entry of languageNames; the asserts below expect index 2 to
			// reach the label, SettingsStore, the recognizer's params and, as control 53, the PC.
			shadowOf(dialog).clickOnItem(2);
			InputLink.idle();
			assertFalse(dialog.isShowing());
			assertEquals(in.languageNames[2], in.languageText.getText().toString());
			assertEquals(2, SettingsStore.getRecogLanguage());
			// The recognizer keeps its params in a private field named config, so reflection reads
			// it; renaming that field breaks this test.
			java.lang.reflect.Field config = in.recognizer.getClass().getDeclaredField("config");
			config.setAccessible(true);
			assertEquals(2, ((AsrParams) config.get(in.recognizer)).getLanguage());
			assertEquals(53, link.nextControl().getInt("control"));
		}
	}

	@Test
	public void pcLanguageCodesSwitchTheChoice() throws Exception {
		try (InputLink link = new InputLink(true)) {
			NewInput in = link.openInput();
			// Pairs of PC code and expected index: the PC counts from 1 and the screen from 0, so
			// code 3 gives index 2.
			int[][] codeToIndex = {{3, 2}, {2, 1}, {1, 0}};
			for (int[] c : codeToIndex) {
				link.command(0, c[0], 0);
				assertEquals(in.languageNames[c[1]], in.languageText.getText().toString());
				assertEquals(c[1], SettingsStore.getRecogLanguage());
			}
		}
	}

	@Test
	public void codesOutsideOneToThreeAreIgnoredAndNoCodeMeansOne() throws Exception {
		try (InputLink link = new InputLink(true)) {
			NewInput in = link.openInput();
			// Code 3 sets index 2, and codes 0 and 4 then leave it at 2. A reply with no language
			// key resets it to index 0, the same as code 1.
			link.command(0, 3, 0);
			link.command(0, 0, 0);
			link.command(0, 4, 0);
			assertEquals(2, in.languageIndex);
			link.pcSays("{\"action\":0}");
			assertEquals(0, in.languageIndex);
		}
	}
}
