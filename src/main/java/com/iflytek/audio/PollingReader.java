/*
 * Polls the shared PcmRecorder on its own thread: while its AudioRecord exists and is recording,
 * it reads one frame under the recorder's lock, sleeps, and checks again. A null AudioRecord at
 * the start skips the loop, so only timedOut is cleared.
 */
package com.iflytek.audio;

import android.media.AudioRecord;

final class PollingReader
  implements Runnable
{
  final PcmRecorder recorder;

  PollingReader(PcmRecorder recorder)
  {
    this.recorder = recorder;
  }

  @Override
  public final void run() {
    // When the record exists but is not recording, a silence timeout is reported instead of
    // polling.
    if ((this.recorder.audioRecord == null) || (this.recorder.audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING))
    {
      // poll the recorder manually while position notifications are not arriving
      while ((this.recorder.audioRecord != null) && (this.recorder.audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)) {
        // The sleep sits outside the lock, so other code synchronizing on recorder.lock can run
        // between polls.
        synchronized (this.recorder.lock)
        {
          this.recorder.readFrame();
        }

        try {
          // A 20 ms sleep polls about twice per 40 ms frame.
          Thread.sleep(20L);
        }
        catch (InterruptedException e)
        {
        }
      }
      // Once recording ends, clearing timedOut lets notifications drive reads again.
      this.recorder.timedOut = false;
    }
    else this.recorder.callback.onSilenceTimeout();
  }
}
