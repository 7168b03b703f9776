/*
 * Works only on MainActivity's shared fields and the static SettingsStore. It re-enables the
 * settings button that the reconnect display disabled, closes the popup, erases both pairings and
 * raises the attempt counter before the unmatched state is shown.
 */
package com.iflytek.pcconnector;

import android.view.View;

import com.iflytek.pcconnector.connect.SettingsStore;
import com.iflytek.util.log.DebugLog;

/**
 * Abandons the WiFi reconnect: clears both pairings and returns to the unmatched state.
 */
final class ReconnectUnmatchClickListener implements View.OnClickListener {
    final MainActivity activity;

    ReconnectUnmatchClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.settingButton.setEnabled(true);
        activity.reconnectPopup.dismiss();
        SettingsStore.clearMatchedPcInfo();
        SettingsStore.clearMatchedUsbPcInfo();
        DebugLog.d(MainActivity.TAG, "stop");
        // As in MatchFailRematchClickListener, 5 keeps the next failure above both retry limits.
        activity.connectAttempts = 5;
        activity.showNoMatchState();
    }
}
