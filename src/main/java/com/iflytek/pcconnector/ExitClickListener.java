/*
 * Closes the exit confirmation popup and then finishes the activity, ending the connector screen.
 */
package com.iflytek.pcconnector;

import android.view.View;

final class ExitClickListener implements View.OnClickListener {
    final MainActivity activity;

    ExitClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.exitPopup.dismiss();
        activity.finish();
    }
}
