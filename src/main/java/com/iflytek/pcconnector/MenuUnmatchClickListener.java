/*
 * Handles the unmatch entry of the settings menu: both stored pairings are erased through static
 * SettingsStore calls before the menu closes and the screen switches to the unmatched state.
 */
package com.iflytek.pcconnector;

import android.view.View;

import com.iflytek.pcconnector.connect.SettingsStore;

final class MenuUnmatchClickListener implements View.OnClickListener {
    final MainActivity activity;

    MenuUnmatchClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Forgets both saved pairings; connectAttempts is left unchanged.
        SettingsStore.clearMatchedPcInfo();
        SettingsStore.clearMatchedUsbPcInfo();
        activity.settingMenuPopup.dismiss();
        activity.showNoMatchState();
    }
}
