package com.iflytek.audio;

import java.util.TimerTask;

/**
 * Calls startPolling once the 80 ms startup wait passes without a second frame.
 */
final class TimeoutTask extends TimerTask
{
  final PcmRecorder recorder;

  TimeoutTask(PcmRecorder recorder)
  {
    this.recorder = recorder;
  }

  @Override
  public final void run() {
    this.recorder.startPolling();
  }
}
