package com.iflytek.net.listener;

import com.iflytek.net.callback.ResultCallback;

/**
 * Receives errors and messages; onSuccess also hands back a ResultCallback with the result fields.
 */
public abstract interface EventListener
{
  public abstract void onError(int errorCode);

  public abstract void onMessage(String message);

  public abstract void onSuccess(long count, String id, String text, String audio, ResultCallback callback);

  public abstract void onErrorMessage(int errorCode, String message);
}
