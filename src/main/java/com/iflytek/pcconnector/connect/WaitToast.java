/*
 * Shows a long-duration toast with a wait layout, centred horizontally, moved vertically on each
 * show and cancellable early.
 */
package com.iflytek.pcconnector.connect;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.iflytek.pcconnector.R;

public final class WaitToast {

	private Toast toast;
	
	public WaitToast(final Context context) {
		toast = new Toast(context);
		// The context must be an Activity because its layout inflater is used; any other Context
		// fails this cast.
		toast.setView(((Activity) context).getLayoutInflater().inflate(R.layout.wait_connect_progress, null));
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
	}
	
	public final void dismiss() {
		toast.cancel();
	}
	
	public final void show(final int y) {
		toast.setGravity(Gravity.CENTER, 0, y);
		toast.show();
	}
}
