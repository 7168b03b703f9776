/*
 * Handles the rematch choice after a failed match: it closes the popup, forgets both saved
 * pairings through the static SettingsStore calls, raises the attempt counter and returns the
 * screen to the unmatched state.
 */
package com.iflytek.pcconnector;

import android.view.View;

import com.iflytek.pcconnector.connect.SettingsStore;
import com.iflytek.util.log.DebugLog;

final class MatchFailRematchClickListener implements View.OnClickListener {
    final MainActivity activity;

    MatchFailRematchClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.matchFailPopup.dismiss();
        // Clears both the WiFi and the USB pairing.
        SettingsStore.clearMatchedPcInfo();
        SettingsStore.clearMatchedUsbPcInfo();
        DebugLog.d(MainActivity.TAG, "stop");
        // With 5, the next failure counts 6, which exceeds both retry limits (2 and 5), so no
        // automatic retry starts.
        activity.connectAttempts = 5;
        activity.showNoMatchState();
    }
}
