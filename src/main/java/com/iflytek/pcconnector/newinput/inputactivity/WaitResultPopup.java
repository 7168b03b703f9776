/*
 * Shows a centered progress popup while waiting for a recognition result. show() starts a 5-second
 * timeout (message 0) that dismisses the popup and calls the callback. hideAfterMinimumDelay()
 * replaces that with message 1, which only dismisses, so the popup stays up at least 1.2 s after
 * show(). dismiss() closes it at once and cancels both messages.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.iflytek.pcconnector.R;

public final class WaitResultPopup
{
	private Context context;
	/**
	 * Set by show() and read by hideAfterMinimumDelay(); it stays 0 until show() runs.
	 */
	private long startTime;
	PopupWindow popupWindow;
	ProgressBar progressBar;
	WaitResultCallback callback;
	/**
	 * A no-argument Handler binds to the constructing thread's Looper, so the popup must be built
	 * on a Looper thread.
	 */
	private Handler handler = new WaitResultHandler(this);

	public WaitResultPopup(Context c)
	{
		context = c;
		// The context must be an Activity, since it is cast for its inflater and content view.
		View selfView = ((Activity) context).getLayoutInflater().inflate(R.layout.waitresult_new, null);
		progressBar = (ProgressBar) selfView.findViewById(R.id.wait_result_dialog_progressbar);
		popupWindow = new PopupWindow(selfView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
	}

	public final void show()
	{
		popupWindow.showAtLocation((View) ((Activity) context).findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
		handler.removeMessages(0);
		handler.removeMessages(1);
		startTime = System.currentTimeMillis();
		// setCallback must run before this timeout can fire, because the handler calls the
		// callback unchecked.
		handler.sendEmptyMessageDelayed(0, 5000L);
	}

	public final void setCallback(WaitResultCallback callback)
	{
		this.callback = callback;
	}

	public final void dismiss()
	{
		popupWindow.dismiss();
		handler.removeMessages(1);
		handler.removeMessages(0);
	}

	public final void hideAfterMinimumDelay()
	{
		long elapsed = System.currentTimeMillis() - startTime;
		// Shown 500 ms ago gives a 700 ms wait; shown 1500 ms ago gives -300, so the dismiss is
		// posted at once. If show() never ran, elapsed is huge and the dismiss is also immediate.
		long waitTime = 1200L - elapsed;
		if (waitTime > 0L)
		{
			handler.removeMessages(1);
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(1, waitTime);
		}
		else
		{
			handler.removeMessages(1);
			handler.removeMessages(0);
			handler.sendEmptyMessage(1);
		}
	}
}
