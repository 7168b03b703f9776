/*
 * Feeds PC replies to an open input screen, through InputLink.command or as raw JSON through
 * pcSays, and checks what each action does: disabling and enabling sending, closing, unmatching,
 * version notices, punctuation mode and heartbeats. command takes the action, the language code
 * and the ignore-period value, which match the fields of the JSON passed to pcSays. The results
 * are read from the PC receiver, SettingsStore, the screen's fields and popups, and the main
 * activity after the input screen returns.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.iflytek.pcconnector.R;
import com.iflytek.pcconnector.config.RequestCodes;
import com.iflytek.pcconnector.connect.SettingsStore;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ServerReply lines from the PC, as the input screen handles them. */
@RunWith(RobolectricTestRunner.class)
public class PcCommandsTest {

	@Test
	public void disableHoldsTextBackUntilEnabled() throws Exception {
		try (InputLink link = new InputLink(true)) {
			NewInput in = link.openInput();
			// Action 1 disables sending; action 2 below enables it again.
			link.command(1, 1, 0);
			in.sendText("held");
			link.command(2, 1, 0);
			// The first text the PC gets must be "sent", so "held" is not delivered when sending
			// is enabled again.
			in.sendText("sent");
			assertEquals("sent", link.pc.awaitText(5000));
			link.command(1, 1, 0);
			// Action 0, the language reply, also lifts the disabled state.
			link.command(0, 1, 0);
			in.sendText("again");
			assertEquals("again", link.pc.awaitText(5000));
		}
	}

	@Test
	public void whileDisabledRecognitionControlsAreHeldBack() throws Exception {
		try (InputLink link = new InputLink(true)) {
			NewInput in = link.openInput();
			link.command(1, 1, 0);
			// Of control types 1 to 12 sent while disabled, the PC should get only 1, 2, 5, 9, 10,
			// 11 and 12, in that order; types 3, 4, 6, 7 and 8 are held back.
			for (int type = 1; type <= 12; type++)
				in.sendControlMessage(type, null);
			for (int type : new int[] {1, 2, 5, 9, 10, 11, 12})
				assertEquals(type, link.nextControl().getInt("control"));
		}
	}

	@Test
	public void closeSendsControl1AndEndsInput() throws Exception {
		try (InputLink link = new InputLink(true)) {
			NewInput in = link.openInput();
			// Action 4 closes: the screen answers with control 1 and finishes.
			link.command(4, 1, 0);
			assertEquals(1, link.nextControl().getInt("control"));
			assertTrue(in.isFinishing());
		}
	}

	@Test
	public void unmatchForgetsPairingAndMainShowsUnmatched() throws Exception {
		try (InputLink link = new InputLink(true)) {
			link.openInput();
			// Action 5 unmatches: the stored pairing is cleared, and the main screen gets
			// RESULT_UNMATCH, shows its no-match tip and makes the scan and code views visible.
			link.command(5, 1, 0);
			assertNull(SettingsStore.getMatchedPcInfo());
			assertEquals(RequestCodes.RESULT_UNMATCH, link.returnToMain());
			TextView tip = link.main.findViewById(R.id.tiptext1);
			assertEquals(link.main.getString(R.string.main_tip_no_match), tip.getText().toString());
			assertEquals(View.VISIBLE, link.main.findViewById(R.id.startscan).getVisibility());
			assertEquals(View.VISIBLE, link.main.findViewById(R.id.code).getVisibility());
		}
	}

	@Test
	public void versionNoticeShowsDialogWhenAVersionIsTooLow() throws Exception {
		try (InputLink link = new InputLink(true)) {
			NewInput in = link.openInput();
			// A version value that is only "cnt=" followed by text that is not JSON must bring no
			// dialog.
			link.pcSays("{\"action\":6,\"language\":1,\"ignore_period\":0,\"version\":\"cnt=?\"}");
			assertNull("no JSON after the marker: no notice", InputLink.popup(in, R.id.version_dialog_not_hint));
			// With PC version 2.1.1347 and phone version 1.0.1049 no dialog is expected. PC
			// version 2.0 brings pc_version_too_low, and phone version 1.1 with a good PC version
			// brings version_dialog_msg.
			version(link, "2.1.1347", "1.0.1049");
			assertNull(InputLink.popup(in, R.id.version_dialog_not_hint));
			version(link, "2.0", "1.0.1049");
			View dialog = InputLink.popup(in, R.id.version_dialog_not_hint);
			assertEquals(in.getString(R.string.pc_version_too_low), msg(dialog));
			dialog.findViewById(R.id.exit_dialog_negative_button).performClick();
			version(link, "2.1.1347", "1.1");
			assertEquals(in.getString(R.string.version_dialog_msg), msg(InputLink.popup(in, R.id.version_dialog_not_hint)));
		}
	}

	/** The version notice carries "cnt=" and a JSON of the PC's and the required phone version. */
	private static void version(InputLink link, String pcv, String phv) throws Exception {
		// Nests the version JSON, with its quotes escaped, inside the version string, as in
		// cnt={"pcv":"2.0","phv":"1.0.1049"}. The 200 ms idle lets the main looper show any dialog
		// before the caller looks for it.
		link.pcSays("{\"action\":6,\"language\":1,\"ignore_period\":0,\"version\":\"cnt={\\\"pcv\\\":\\\"" + pcv
				+ "\\\",\\\"phv\\\":\\\"" + phv + "\\\"}\"}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private static String msg(View dialog) {
		return ((TextView) dialog.findViewById(R.id.exit_dialog_msg)).getText().toString();
	}

	@Test
	public void ignorePeriodSetsPunctuationMode() throws Exception {
		try (InputLink link = new InputLink(true)) {
			NewInput in = link.openInput();
			// The third argument is ignore_period: 1 turns the final stop into a comma and 2 into
			// a space, while 0 drops it. Language code 3 switches to English, so the English
			// period is the one replaced.
			link.command(0, 1, 1);
			assertEquals("你好，", in.replaceEndPunctuation("你好。"));
			link.command(0, 3, 2);
			assertEquals("Hi ", in.replaceEndPunctuation("Hi."));
			link.command(0, 1, 0);
			assertEquals("你好", in.replaceEndPunctuation("你好。"));
		}
	}

	@Test
	public void heartbeatIsEchoed() throws Exception {
		try (InputLink link = new InputLink(true)) {
			link.openInput();
			int before = link.pc.getHeartbeatEchoes();
			// A lone "#" line is a heartbeat; the count of echoes must rise before await's 10 s
			// run out.
			link.pc.send("#");
			InputLink.await(() -> link.pc.getHeartbeatEchoes() > before);
		}
	}
}
