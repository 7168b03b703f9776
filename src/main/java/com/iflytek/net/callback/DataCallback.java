/*
 * Session that posts a byte body to a URL, reporting to a DataListener.
 */
package com.iflytek.net.callback;

import com.iflytek.net.listener.DataListener;

public interface DataCallback extends Session
{
  public void setListener(DataListener dataListener);
  public void sendData(String url, byte[] body);
}
