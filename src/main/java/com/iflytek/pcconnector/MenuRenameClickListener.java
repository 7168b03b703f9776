package com.iflytek.pcconnector;

import android.view.View;

final class MenuRenameClickListener implements View.OnClickListener {
    final MainActivity activity;

    MenuRenameClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.scanPopup == null) {
            MainActivity.createMicNamePopup(activity);
        }
        // The scan popup is built on first use and given the current title text.
        activity.scanPopup.show(activity.titleView.getText().toString());
        activity.settingMenuPopup.dismiss();
    }
}
