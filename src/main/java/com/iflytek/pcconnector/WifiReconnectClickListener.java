/*
 * Restarts a Wi-Fi reconnect from the reconnect popup. It restores the connecting texts, disables
 * the negative button, zeroes connectAttempts so ConnectStateHandler's retry count starts over,
 * and refreshes the state.
 */
package com.iflytek.pcconnector;

import android.view.View;

final class WifiReconnectClickListener implements View.OnClickListener {
    final MainActivity activity;

    WifiReconnectClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.reconnectMsgView.setText(activity
                .getText(R.string.reconnect_connecting));
        activity.reconnectNegativeButton.setEnabled(false);
        activity.reconnectTitleView.setText(activity.getString(R.string.reconnect_title));
        activity.connectAttempts = 0;
        activity.refreshState();
    }
}
