/*
 * Turns AudioRecord periodic notifications into readFrame calls under the recorder's lock, until
 * the recorder is released or switched to polling; marker events are ignored.
 */
package com.iflytek.audio;

import android.media.AudioRecord;

final class PositionListener
  implements AudioRecord.OnRecordPositionUpdateListener
{
  final PcmRecorder recorder;

  PositionListener(PcmRecorder recorder)
  {
    this.recorder = recorder;
  }

  @Override
  public final void onMarkerReached(AudioRecord record)
  {
  }

  @Override
  public final void onPeriodicNotification(AudioRecord record)
  {
    if ((this.recorder.audioRecord != null) && (!this.recorder.timedOut))
      synchronized (this.recorder.lock) {
        this.recorder.readFrame();
      }
  }
}
