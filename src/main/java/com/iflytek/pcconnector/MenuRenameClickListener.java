/*
 * Handles the rename entry of the settings menu by showing the name popup and then closing the
 * menu. The static helper must set micNamePopup, or the show call throws NullPointerException.
 */
package com.iflytek.pcconnector;

import android.view.View;

final class MenuRenameClickListener implements View.OnClickListener {
    final MainActivity activity;

    MenuRenameClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.micNamePopup == null) {
            MainActivity.createMicNamePopup(activity);
        }
        // The name popup is built on first use and given the current title text.
        activity.micNamePopup.show(activity.titleView.getText().toString());
        activity.settingMenuPopup.dismiss();
    }
}
