/*
 * Closes the exit popup and, when an interrupted reconnect is pending, resumes it. Resuming shows
 * the reconnect popup in its connecting state centred over the content view, disables the settings
 * and negative buttons, and restarts the state refresh.
 */
package com.iflytek.pcconnector;

import android.view.Gravity;
import android.view.View;

final class ExitCancelClickListener implements View.OnClickListener {
    final MainActivity activity;

    ExitCancelClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.exitPopup.dismiss();
        // Unless reconnectInterrupted is set, the click only closes the popup.
        if (activity.reconnectInterrupted) {
            // The static helper must set reconnectPopup and the message, title and button views,
            // because they are used right below.
            if (activity.reconnectPopup == null) {
                MainActivity.createReconnectPopup(activity);
            }
            activity.reconnectMsgView.setText(activity
                    .getString(R.string.reconnect_connecting));
            activity.settingButton.setEnabled(false);
            activity.reconnectNegativeButton.setEnabled(false);
            activity.reconnectTitleView.setText(activity.getString(R.string.reconnect_title));
            activity.reconnectPopup.showAtLocation((View) activity
                    .findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
            // Starting at 1 counts the first failure as already made, so the handler's first-retry
            // setup is skipped.
            activity.connectAttempts = 1;
            activity.refreshState();
            // Cleared after the popup is shown, so a later cancel only closes the exit popup.
            MainActivity.clearReconnectInterrupted(activity);
        }
    }
}
