/*
 * A TimerTask, so run executes on the Timer's background thread and only clears the activity's
 * scanLaunched flag.
 */
package com.iflytek.pcconnector;

import java.util.TimerTask;

final class ClearScanLaunchedTask extends TimerTask {
    final MainActivity activity;

    ClearScanLaunchedTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Clearing the flag lets the scan button launch the scanner again.
        activity.scanLaunched = false;
    }
}
