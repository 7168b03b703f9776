/*
 * Closes the connection-failure popup without starting another scan or code entry.
 */
package com.iflytek.pcconnector;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final MainActivity activity;

    DismissClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.connectFailPopup.dismiss();
    }
}
