/*
 * Closes the code-entry popup when its close control is clicked, leaving any code already typed in
 * the field.
 */
package com.iflytek.pcconnector;

import android.view.View;

final class CodeDialogCloseClickListener implements View.OnClickListener {
    final MainActivity activity;

    CodeDialogCloseClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Assumes the popup already exists, because this listener is only reachable from a view
        // inside it.
        activity.inputCodePopup.dismiss();
    }
}
