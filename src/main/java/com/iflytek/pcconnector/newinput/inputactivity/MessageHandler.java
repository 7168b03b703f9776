/*
 * Applies UI and recognizer changes that NewInput's callbacks and handleCommand queue as messages,
 * writing the activity's fields directly so they take effect in queue order. A language change is
 * checked against languageNames, then saved to settings and shown. Version replies create one
 * UpdateDialog lazily and reuse it afterwards. The stop and start messages drive the recognizer
 * and reset the per-session flags that onPause reads.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

import android.os.Handler;
import android.os.Message;

import com.iflytek.pcconnector.R;
import com.iflytek.pcconnector.connect.UpdateDialog;
import com.iflytek.asr.engine.SemanticType;

final class MessageHandler extends Handler
{
	final NewInput inputActivity;

	MessageHandler(NewInput activity)
	{
		inputActivity = activity;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		// Message 1 switches the language. Message 2 handles a version reply. Message 3 stops
		// recording and waits for a result. Message 4 starts a session, unless a call holds the mic.
		switch (msg.what)
		{
			case 1 :
				// msg.obj must be an Integer, or the cast throws. An index outside languageNames,
				// such as -1 queued by handleCommand for language 0, is ignored.
				int index = (Integer) msg.obj;
				if (index < 0 || index >= inputActivity.languageNames.length)
					break;
				// While busy is set, the message returns early, so super.handleMessage is skipped
				// as well.
				if (!inputActivity.busy)
				{
					if (inputActivity.languageDialog != null)
						inputActivity.languageDialog.dismiss();

					inputActivity.busy = true;
					inputActivity.languageIndex = index;
					inputActivity.languageText.setText(inputActivity.languageNames[inputActivity.languageIndex]);
					inputActivity.settings.setRecogLanguage(inputActivity.languageIndex);

					inputActivity.busy = false;
				}
				else
					return;
				break;

			case 2 :
				// The dialog is 88% by 43% of the screen, so 1080x1920 gives 950x825 px. It is
				// built once and reused for later replies.
				if (inputActivity.updateDialog == null)
					inputActivity.updateDialog = new UpdateDialog(inputActivity, (int) (inputActivity.screenWidth * 0.88f), (int) (inputActivity.screenHeight * 0.43f));
				inputActivity.updateDialog.handleVersionResponse((String) msg.obj);
				break;

			case 3 :
				if (inputActivity.recognizer != null)
				{
					inputActivity.recognizer.stopRecording();
					// Queued start messages are removed so that one already waiting cannot begin a
					// new session after this stop.
					inputActivity.handler.removeMessages(4);
					// The wait popup is not shown once the activity is finishing.
					if (!inputActivity.isFinishing())
						inputActivity.waitPopup.show();
				}
				break;

			case 4 :
				if (inputActivity.inCall)
				{
					inputActivity.showToast(inputActivity.getString(R.string.in_calling_mic_not_available), inputActivity.popupOffsetY);
					inputActivity.simulateVolumeTap();
					break;
				}
				// recording is set even when the engine is not ready. The session itself starts
				// only when the recognizer exists and engineReady is true.
				inputActivity.recording = true;
				if (inputActivity.recognizer != null && inputActivity.engineReady)
					inputActivity.recognizer.startSession(SemanticType.sms);

				// These flags are cleared only after the in-call check, so a start that a call
				// blocks leaves them unchanged.
				inputActivity.sessionEnded = false;
				inputActivity.voiceStarted = false;
				inputActivity.speechEnded = false;
				break;

			default :
				break;

		}

		super.handleMessage(msg);
	}
}
