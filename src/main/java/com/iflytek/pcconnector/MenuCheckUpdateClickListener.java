/*
 * Closes the settings menu and then opens the update dialog through the activity's static helper,
 * passing false as its second argument.
 */
package com.iflytek.pcconnector;

import android.view.View;

final class MenuCheckUpdateClickListener implements View.OnClickListener {
    final MainActivity activity;

    MenuCheckUpdateClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.settingMenuPopup.dismiss();
        MainActivity.showUpdateDialog(activity, false);
    }
}
