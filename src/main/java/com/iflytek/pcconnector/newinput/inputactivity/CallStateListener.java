/*
 * Re-checks the input activity's call state on every phone call-state change, then passes the
 * event to the base listener.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

import android.telephony.PhoneStateListener;

final class CallStateListener extends PhoneStateListener
{
	final NewInput inputActivity;

	CallStateListener(NewInput activity)
	{
		super();
		inputActivity = activity;
	}

	@Override
	public final void onCallStateChanged(int state, String incomingNumber)
	{
		inputActivity.checkCallState();
		super.onCallStateChanged(state, incomingNumber);
	}
}
