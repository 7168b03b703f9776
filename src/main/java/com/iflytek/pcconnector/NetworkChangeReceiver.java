/*
 * Updates the main screen when a network broadcast arrives. In mode 0, the scan controls stay
 * visible and the state is refreshed. In any other mode, the controls are hidden unless Wi-Fi has
 * come back while the no-network popup from ConnectStateHandler is showing. In that case, the
 * saved USB code is cleared, the mode is reset and the controls reappear.
 */
package com.iflytek.pcconnector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.iflytek.pcconnector.connect.SettingsStore;
import com.iflytek.util.log.DebugLog;

final class NetworkChangeReceiver extends BroadcastReceiver {
    final MainActivity activity;

    NetworkChangeReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        DebugLog.d(MainActivity.TAG, "receive:");
        if (activity.mode == 0) {
            activity.startScanButton.setVisibility(View.VISIBLE);
            activity.wifiInfoView.setVisibility(View.VISIBLE);
            activity.refreshState();
        } else {
            if (activity.wifiHelper.isWifiConnected()) {
                // Both conditions are needed: Wi-Fi alone keeps the controls hidden when the popup
                // was never shown.
                if (activity.noWifiPopup != null && activity.noWifiPopup.isShowing()) {
                    SettingsStore.clearMatchedUsbPcInfo();
                    activity.noWifiPopup.dismiss();
                    MainActivity.resetMode(activity);
                    activity.startScanButton.setVisibility(View.VISIBLE);
                    activity.wifiInfoView.setVisibility(View.VISIBLE);
                    return;
                }
            }
            // Reached for a non-zero mode without the recovery case above, including when the
            // popup is closed.
            activity.startScanButton.setVisibility(View.INVISIBLE);
            activity.wifiInfoView.setVisibility(View.INVISIBLE);
        }
    }
}
