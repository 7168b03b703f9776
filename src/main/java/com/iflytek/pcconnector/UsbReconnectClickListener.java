/*
 * Restarts a USB reconnect from the reconnect popup. It restores the popup's connecting texts,
 * disables its negative button, zeroes connectAttempts so ConnectStateHandler's retry limit counts
 * afresh, and refreshes the state.
 */
package com.iflytek.pcconnector;

import android.view.View;

final class UsbReconnectClickListener implements View.OnClickListener {
    final MainActivity activity;

    UsbReconnectClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.usbReconnectMsgView.setText(activity
                .getText(R.string.reconnect_connecting));
        activity.usbNegativeButton.setEnabled(false);
        activity.usbTitleView.setText(activity.getString(R.string.reconnect_title));
        activity.connectAttempts = 0;
        activity.refreshState();
    }
}
