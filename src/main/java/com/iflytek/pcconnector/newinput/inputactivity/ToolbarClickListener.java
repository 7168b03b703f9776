/*
 * Dispatches toolbar clicks by view id. The settings button toggles a lazily created drop-down
 * menu. The language button shows a lazily created LanguageDialog. The volume view ends an active
 * recording in a way that depends on how far the session has got.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

import android.view.View;

import com.iflytek.pcconnector.R;
import com.iflytek.pcconnector.dialog.LanguageDialog;

public final class ToolbarClickListener implements View.OnClickListener
{
	final NewInput inputActivity;

	public ToolbarClickListener(NewInput activity)
	{
		super();
		inputActivity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.title_setting:
			if (inputActivity.settingMenu == null)
				inputActivity.initSettingMenu();
			if (!inputActivity.settingMenu.isShowing())
			{
				// The menu drops 2 pixels below the settings button.
				inputActivity.settingMenu.showAsDropDown(inputActivity.settingButton, 0, 2);
				return;
			}
			inputActivity.settingMenu.dismiss();
			return;

		case R.id.recog_language:
			if (inputActivity.languageDialog == null)
			{
				inputActivity.languageDialog = new LanguageDialog(inputActivity);
			}
			inputActivity.languageDialog.show(inputActivity);
			return;

		case R.id.volumeview:
			// The status resets to statusNormal on every tap, even when not recording.
			inputActivity.updateStatus(inputActivity.statusNormal);
			// Taps on the volume view act only while recording, and the flag is cleared
			// first.
			if (inputActivity.recording)
			{
				inputActivity.recording = false;
				// voiceStarted is set only in the recognizer's onStop callback; until then
				// recording is stopped directly.
				if (!inputActivity.voiceStarted)
				{
					inputActivity.recognizer.stopRecording();
				}
				else if (!inputActivity.sessionEnded)
				{
					// speechEnded is set in onStart. Recording stops and the wait popup opens,
					// with its 5-second timeout, unless the activity is finishing.
					if (inputActivity.speechEnded)
					{
						inputActivity.recognizer.stopRecording();
						if (!inputActivity.isFinishing())
							inputActivity.waitPopup.show();
					}
					else
					{
						// Otherwise message 3 is re-queued to run 200 ms from now, replacing any
						// pending 3 or 4.
						inputActivity.handler.removeMessages(4);
						inputActivity.handler.removeMessages(3);
						inputActivity.handler.sendEmptyMessageDelayed(3, 200L);
					}
				}
				else
				{
					// Once the session has ended, only the recorder is stopped.
					inputActivity.recognizer.stopRecording();
					return;
				}
			}
			return;
		}
	}
}
