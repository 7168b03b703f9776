/*
 * Finishes the hosting activity as soon as the bound view is clicked.
 */
package com.iflytek.pcconnector;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    final MainActivity activity;

    FinishClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
