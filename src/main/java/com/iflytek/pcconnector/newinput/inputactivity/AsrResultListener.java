/*
 * Relays speech-recognizer callbacks into the NewInput activity, updating its shared flags
 * (speechEnded, voiceStarted, sessionEnded), its status and its volume meter. Recognized text is
 * filtered, may get its end punctuation rewritten, and is sent through the activity. A final
 * result or an error marks the session ended. Control then goes back through simulateVolumeTap
 * while recording; otherwise the wait popup is closed.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

import com.iflytek.inputmethod.business.inputdecode.impl.asr.callback.AsrListener;
import com.iflytek.inputmethod.business.inputdecode.impl.asr.entity.AsrResult;
import com.iflytek.util.log.DebugLog;

public final class AsrResultListener implements AsrListener 
{
	final NewInput inputActivity;

	public AsrResultListener(NewInput activity)
	{
		super();
		inputActivity = activity;
	}

	@Override
	public final void onStart()
	{
		inputActivity.speechEnded = true;
		inputActivity.updateStatus(3);
	}

	@Override
	public final void onVolume(int volume)
	{
		inputActivity.volumeView.setLevel(volume);
	}

	@Override
	public final void onResult(AsrResult result)
	{
		// Null results, null text, text equal to "-" and any text containing "{" are dropped
		// whole, so such a result never reaches the isFinal handling and never ends the session.
		if (result != null && result.text != null && !result.text.equals("-") && !result.text.contains("{"))
		{
			DebugLog.d(NewInput.TAG, "result:" + result.text);
			// Empty text is not sent and only sets status 7, but a final empty result still ends
			// the session below.
			if (result.text.equals(""))
			{
				inputActivity.updateStatus(7);
			}
			else
			{
				// Only final results are rewritten, and only when languageIndex is not 2 and
				// punctuationMode is non-zero; partial results go out unchanged.
				if (result.isFinal && (inputActivity.languageIndex != 2) && inputActivity.punctuationMode != 0)
					result.text = inputActivity.replaceEndPunctuation(result.text);
				inputActivity.sendText(result.text);
			}
			
			if (result.isFinal)
			{
				inputActivity.updateStatus(6);
				inputActivity.sessionEnded = true;
				// While recording, the simulated tap starts the next round; otherwise the
				// wait popup closes after its minimum display time.
				if (inputActivity.recording)
				{
					inputActivity.simulateVolumeTap();
				}
				else
				{
					inputActivity.waitPopup.hideAfterMinimumDelay();
				}
			}
		}
	}

	@Override
	public final void onStop()
	{
		inputActivity.voiceStarted = true;
		if (inputActivity.vibrator != null)
			inputActivity.vibrator.vibrate(inputActivity.vibrateDuration);
		// Statuses 4 and then statusInput are applied only while recording.
		if (inputActivity.recording)
		{
			inputActivity.updateStatus(4);
			inputActivity.updateStatus(inputActivity.statusInput);
		}
	}

	@Override
	public final void onError(int errCode)
	{
		inputActivity.showErrorCode(errCode);
		if (inputActivity.recording)
		{
			inputActivity.sessionEnded = true;
			inputActivity.simulateVolumeTap();
			inputActivity.updateStatus(6);
		}
		else
		{
			inputActivity.updateStatus(inputActivity.statusNormal);
			inputActivity.waitPopup.hideAfterMinimumDelay();
		}
		// Status 6 is set last on both branches, so it is the status left after any error.
		inputActivity.updateStatus(6);
	}
}
