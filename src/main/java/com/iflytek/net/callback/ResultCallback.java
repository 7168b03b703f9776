/*
 * Session that requests a URL and reports its progress to an EventListener.
 */
package com.iflytek.net.callback;

import com.iflytek.net.listener.EventListener;

public interface ResultCallback extends Session
{
  public void sendRequest(String url, String currentPath, String specifiedPath);
  public void setListener(EventListener listener);
}
