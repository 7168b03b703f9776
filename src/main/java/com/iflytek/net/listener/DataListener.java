package com.iflytek.net.listener;

import com.iflytek.net.callback.DataCallback;

/**
 * Receives the whole answer body, or a failure, each paired with the DataCallback that sent it.
 */
public abstract interface DataListener
{
  public abstract void onData(byte[] data, DataCallback callback);
  public abstract void onFailure(DataCallback callback);
}
