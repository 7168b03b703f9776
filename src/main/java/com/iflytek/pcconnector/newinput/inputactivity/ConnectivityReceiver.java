/*
 * Receiver tied to the NewInput screen passed to its constructor. It uses neither the context nor
 * the intent, so the filter it is registered with alone decides when checkNetwork runs.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Re-checks the network on every broadcast without reading the intent action.
 */
final class ConnectivityReceiver extends BroadcastReceiver
{
	final NewInput inputActivity;

	ConnectivityReceiver(NewInput activity)
	{
		super();
		inputActivity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		inputActivity.checkNetwork();
	}
}
