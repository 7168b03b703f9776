package com.iflytek.pcconnector;

import java.util.TimerTask;

final class ResetFlagTask extends TimerTask {
    final MainActivity activity;

    ResetFlagTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Clearing the flag lets the scan button launch the scanner again.
        activity.wifiReady = false;
    }
}
