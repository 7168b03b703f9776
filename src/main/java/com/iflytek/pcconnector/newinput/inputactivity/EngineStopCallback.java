/*
 * Runs when the wait-result popup times out: it sends control types 8 then 6, both dropped while
 * recognition is disabled, and then cancels the recognizer.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

final class EngineStopCallback implements com.iflytek.pcconnector.newinput.inputactivity.WaitResultCallback
{
	final NewInput inputActivity;

	EngineStopCallback(NewInput activity)
	{
		inputActivity = activity;
	}

	@Override
	public final void onWaitTimeout()
	{
		inputActivity.sendControlMessage(8, null);
		inputActivity.sendControlMessage(6, null);
		inputActivity.recognizer.cancel();
	}
}
