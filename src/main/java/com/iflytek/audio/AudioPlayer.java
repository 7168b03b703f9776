/*
 * Wraps a streaming AudioTrack for 16 kHz mono 16-bit PCM on the music stream. The constructor
 * creates the track, play starts it, and release stops and frees it. All three touch the track
 * under the same lock, and play and release do nothing once the track is null.
 */
package com.iflytek.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.iflytek.util.log.DebugLog;

public final class AudioPlayer
{
  /**
   * Stays null if the constructor's AudioTrack creation throws IllegalArgumentException, and is
   * set back to null by release.
   */
  private AudioTrack track = null;
  private int streamType = AudioManager.STREAM_MUSIC;
  private int sampleRate = 16000;
  private boolean stopRequested = false;
  private final byte[] lock = new byte[0];
  private int bufferSize;

  public AudioPlayer()
  {
    this.streamType = AudioManager.STREAM_MUSIC;
    // The smallest buffer the platform accepts for these settings, used as the track's whole
    // buffer.
    this.bufferSize = AudioTrack.getMinBufferSize(this.sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
        AudioFormat.ENCODING_PCM_16BIT);

    synchronized (this.lock)
    {
      if (this.track != null) {
        release();
      }
      try
      {
        this.track = new AudioTrack(this.streamType, this.sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
            AudioFormat.ENCODING_PCM_16BIT, this.bufferSize, AudioTrack.MODE_STREAM);
      }
      catch (IllegalArgumentException e)
      {
        if (DebugLog.isEnabled())
          e.printStackTrace();
      }
    }
  }

  public final void release()
  {
    synchronized (this.lock)
    {
      if (this.track != null)
      {
        // A failed stop is ignored so that the track is still released and cleared.
        try
        {
          if (this.track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
            this.track.stop();
        }
        catch (IllegalStateException e)
        {
        }
        this.track.release();
        this.track = null;
      }
    }
  }

  public final void play() {
    if ((this.track != null) && (this.track.getState() == AudioTrack.STATE_INITIALIZED))
    {
      this.stopRequested = false;
      synchronized (this.lock)
      {
        try
        {
          if ((this.track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) && (!this.stopRequested))
            this.track.play();
        }
        catch (IllegalStateException e)
        {
          if (DebugLog.isEnabled())
            e.printStackTrace();
        }
      }
    }
  }
}
