package com.iflytek.net.listener;

import com.iflytek.net.callback.DataCallback;

/**
 * Receives data chunks and completion, each paired with a DataCallback.
 */
public abstract interface DataListener
{
  public abstract void onData(byte[] data, DataCallback callback);
  public abstract void onSuccess(DataCallback callback);
}
