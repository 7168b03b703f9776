/*
 * Handles the switch from USB to WiFi in the USB reconnect popup. In every case it re-enables
 * settings, closes the popup and erases both pairings. It then either resets the mode and shows
 * the unmatched state or, with no WiFi connected, shows the no-WiFi popup.
 */
package com.iflytek.pcconnector;

import android.view.View;

import com.iflytek.pcconnector.connect.SettingsStore;

final class UsbUseWifiClickListener implements View.OnClickListener {
    final MainActivity activity;

    UsbUseWifiClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Re-enables the settings button that the reconnect state disabled.
        activity.settingButton.setEnabled(true);
        activity.usbReconnectPopup.dismiss();
        SettingsStore.clearMatchedPcInfo();
        SettingsStore.clearMatchedUsbPcInfo();
        // Without WiFi, the no-WiFi popup is shown under the title instead; it is built on first
        // use.
        if (activity.wifiHelper.isWifiConnected()) {
            // 5 keeps the next failure above both retry limits.
            activity.connectAttempts = 5;
            MainActivity.resetMode(activity);
            activity.showNoMatchState();
        } else {
            if (activity.noWifiPopup == null) {
                activity.createNoWifiPopup();
            }
            activity.noWifiPopup.showAsDropDown(activity.titleView);
        }
    }
}
