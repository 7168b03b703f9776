package com.iflytek.pcconnector;

import android.view.View;

final class SettingDismissClickListener implements View.OnClickListener {
    final MainActivity activity;

    SettingDismissClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.settingMenuPopup.dismiss();
        // Closing the menu also clears the fail state set when retries ran out.
        MainActivity.setFailState(activity, false);
    }
}
