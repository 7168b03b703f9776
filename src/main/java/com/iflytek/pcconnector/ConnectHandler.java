/*
 * Runs on the thread whose Looper the Handler is bound to and works directly on MainActivity's
 * package-private fields. The waiting toast is created lazily and then reused. handleScanResult is
 * called for every message, whether or not the toast was shown.
 */
package com.iflytek.pcconnector;

import android.os.Handler;
import android.os.Message;

import com.iflytek.pcconnector.connect.WaitToast;
import com.iflytek.util.log.DebugLog;

/**
 * Shows the waiting toast unless the reconnect popup is up or the activity is stopped, then hands
 * the message string to handleScanResult.
 */
final class ConnectHandler extends Handler {
    final MainActivity activity;

    ConnectHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        DebugLog.d(MainActivity.TAG, "handler re:");
        // A popup that exists but is hidden is treated the same as having no popup.
        if (activity.reconnectPopup == null || (activity.reconnectPopup != null && !activity.reconnectPopup.isShowing())) {
            if (activity.waitToast == null) {
                activity.waitToast = new WaitToast(activity);
            }
            if (!activity.stopped) {
                // The offset is a negative quarter of the screen height, e.g. 1920 px gives -480.
                activity.waitToast.show(-(int) (activity.screenHeight / 4.0F));
            }
        }
        // msg.obj must be a String or null, or the cast throws.
        activity.handleScanResult((String) msg.obj);
    }
}
