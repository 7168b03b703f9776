/*
 * Records 16-bit mono microphone audio in 40 ms frames and hands it to a RecordCallback. The
 * AudioRecord's periodic notification makes PositionListener call readFrame once per frame under
 * the shared lock. readFrame ignores leading all-zero audio and reports onVoiceStart at the first
 * non-zero byte. After that it forwards frames one by one or batched through a queue.
 * startRecording reads a first frame and arms an 80 ms timer; if that timer fires, or voiced
 * frames arrive more than 80 ms apart, startPolling sets timedOut, which stops the listener
 * reading, and starts a PollingReader thread.
 */
package com.iflytek.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.iflytek.util.log.DebugLog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

public final class PcmRecorder
{
  AudioRecord audioRecord;
  RecordCallback callback;
  /**
   * Set by startPolling; once true, PositionListener stops calling readFrame and readFrame skips
   * its 80 ms gap check.
   */
  volatile boolean timedOut;
  private byte[] queueBuffer;
  private ArrayBlockingQueue queue;
  private int queueSize;
  private AudioPlayer player;
  private boolean voiceDetected;
  private long lastReadTime;
  private int totalBytes = 0;
  byte[] lock = new byte[0];

  /**
   * Gains 40 per silent or empty frame before voice starts and is reset only in the constructor,
   * so from 10000 (250 frames) onSilenceTimeout fires on every further such frame.
   */
  private int silenceMillis;
  private TimerTask timerTask;
  private Timer timer;
  private byte[] frameBuffer;
  private int warmupCount;

  private AudioRecord.OnRecordPositionUpdateListener positionListener = new PositionListener(this);

  public PcmRecorder()
  {
    this(16000, 5);
  }

  public PcmRecorder(int rate, int queueSize)
  {
    try
    {
      this.queueSize = queueSize;
      // samples per 40 ms frame and its size in bytes (16-bit mono)
      int frameSamples = rate * 40 / 1000;
      // At 16000 Hz this is 640 samples and 1280 bytes, giving a 12800-byte record buffer unless
      // the platform minimum is larger.
      int packageSize = frameSamples * 16 * 1 / 8;
      int recordBufferSize = packageSize * 10;
      int minBufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
          AudioFormat.ENCODING_PCM_16BIT);
      boolean isDebug = DebugLog.isEnabled();

      if (isDebug) {
        DebugLog.info("PcmRecorder", "MinBufferSize = " + minBufferSize + ", recordBufferSize = " + recordBufferSize + ", bufferSize = " + packageSize);
      }

      if (minBufferSize > recordBufferSize) {
        recordBufferSize = minBufferSize;
      }

      this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
          AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);

      if (this.audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
        this.audioRecord.release();
        this.audioRecord = null;
        throw new Exception("create AudioRecord error");
      }
      this.audioRecord.setRecordPositionUpdateListener(this.positionListener);
      // One notification per frame's worth of samples, so each triggers one readFrame of
      // packageSize bytes.
      this.audioRecord.setPositionNotificationPeriod(frameSamples);
      this.frameBuffer = new byte[packageSize];

      // With queueSize 1 or less, no queue exists and frames are delivered one at a time.
      if (queueSize > 1) {
        // With queueSize 5 at 16 kHz this holds five 1280-byte frames, 6400 bytes.
        this.queueBuffer = new byte[packageSize * queueSize];
        this.queue = new ArrayBlockingQueue(queueSize);
      }
      this.silenceMillis = 0;
    }
    catch (Throwable t)
    {
      // Any failure, including the checked Exception above, reaches the caller unwrapped.
      throw sneakyThrow(t);
    }
  }

  final void readFrame()
  {
    if (this.audioRecord != null)
    {
      int n = this.audioRecord.read(this.frameBuffer, 0, this.frameBuffer.length);

      if (this.warmupCount < 2) {
        this.warmupCount += 1;
      }
      if (n > 0)
      {
        // A data frame cancels the startup timer only when earlier data was already counted, so
        // the timer fires unless a second data frame arrives within 80 ms.
        if (this.totalBytes > 0) {
          cancelTimer();
        }
        this.totalBytes += n;

        if (this.voiceDetected) {
          long now = System.currentTimeMillis();

          // lastReadTime is 0 after startRecording, so gaps are measured only between voiced
          // frames; one over 80 ms switches to polling.
          if ((!this.timedOut) && (this.lastReadTime > 0L)) {
            long elapsed = now - this.lastReadTime;

            if (elapsed > 80L) {
              startPolling();
            }
          }
          this.lastReadTime = now;

          if (this.queueSize > 1) {
            // Copied because frameBuffer is overwritten by the next read.
            byte[] chunk = new byte[n];
            System.arraycopy(this.frameBuffer, 0, chunk, 0, n);
            this.queue.add(chunk);

            // A full queue is drained in order into queueBuffer and sent as one callback, e.g.
            // five 1280-byte frames as 6400 bytes.
            if (this.queue.size() >= this.queueSize) {
              int queueBytes = 0;
              while (!this.queue.isEmpty()) {
                chunk = (byte[])this.queue.poll();

                if (chunk != null) {
                  System.arraycopy(chunk, 0, this.queueBuffer, queueBytes, chunk.length);
                  queueBytes += chunk.length;
                }
              }

              if (this.callback != null)
                this.callback.onAudioData(this.queueBuffer, queueBytes);
            }
          }
          else
          {
            if (this.callback != null)
              this.callback.onAudioData(this.frameBuffer, n);
          }
        } else {
          // the first non-zero sample marks the start of real audio
          for (int i = 0; i < n; i++) {
            if (this.frameBuffer[i] != 0) {
              this.voiceDetected = true;
              break;
            }

          }

          // onVoiceStart fires once, for the frame holding the first non-zero byte; that frame
          // itself is not forwarded as audio.
          if ((this.voiceDetected) && 
            (this.callback != null)) {
            this.callback.onVoiceStart();
          }

          this.silenceMillis += 40;
          if (this.silenceMillis >= 10000) {
            this.callback.onSilenceTimeout();
          }
        }
      } else if (!this.voiceDetected) {
        this.silenceMillis += 40;

        if (this.silenceMillis >= 10000)
          this.callback.onSilenceTimeout();
      }
    }
  }

  /**
   * Fires startPolling once if no second frame arrives within 80 ms.
   */
  private synchronized void startTimer() {
    this.timer = new Timer();
    this.timedOut = false;
    this.timerTask = new TimeoutTask(this);
    this.timer.schedule(this.timerTask, 80L);
  }

  private synchronized void cancelTimer() {
    if (this.timer != null) {
      this.timer.cancel();
      this.timer.purge();
      this.timer = null;
    }
    if (this.timerTask != null) {
      this.timerTask.cancel();
      this.timerTask = null;
    }
  }

  final void startPolling() {
    this.timedOut = true;
    new Thread(new PollingReader(this)).start();
  }

  public final void setCallback(RecordCallback callback) {
    this.callback = callback;
  }

  public final byte[] drainQueue()
  {
    // Shares the lock with PositionListener's readFrame calls, so draining cannot interleave with
    // a frame being queued by them.
    synchronized (this.lock) {
      if (this.queue != null) {
        int size = this.queue.size();

        if (size > 0) {
          int len = 0;

          for (Object chunk : this.queue) {
            len += ((byte[])chunk).length;
          }

          byte[] data = new byte[len];
          int offset = 0;
          while (!this.queue.isEmpty()) {
            byte[] chunk = (byte[])this.queue.poll();

            if (chunk != null) {
              System.arraycopy(chunk, 0, data, offset, chunk.length);
              offset += chunk.length;
            }
          }
          return data;
        }
      }
    }
    // Null when there is no queue (queueSize 1 or less) or it is empty.
    return null;
  }

  public final void startRecording()
  {
    // A second start only logs.
    if (this.audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
      if (DebugLog.isEnabled())
        DebugLog.warn("PcmRecorder", "startRecording RECORDSTATE_RECORDING");
    }
    else {
      // Per-session state is reset here, but silenceMillis keeps its value from earlier sessions.
      this.lastReadTime = 0L;
      this.totalBytes = 0;
      this.warmupCount = 0;
      this.voiceDetected = false;
      this.player = new AudioPlayer();
      this.player.play();
      this.player.release();
      try {
        this.audioRecord.startRecording();
      }
      catch (IllegalStateException e)
      {
        if (DebugLog.isEnabled())
          e.printStackTrace();
        this.audioRecord.release();
      }

      // Reads one frame at once, then arms the 80 ms timer described in readFrame.
      readFrame();
      startTimer();
    }
  }

  public final void release() {
    if (DebugLog.isEnabled()) {
      DebugLog.debug("PcmRecorder", "release");
    }
    if (this.audioRecord != null) {
      cancelTimer();
      synchronized (this.lock) {
        if (this.audioRecord != null) {
          this.audioRecord.release();
          this.audioRecord = null;
        }
      }
    }
  }

  // Rethrows any throwable, checked or not, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
