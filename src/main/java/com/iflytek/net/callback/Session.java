package com.iflytek.net.callback;

/**
 * Common session state shared by both callback types: reset, a count and a timestamp.
 */
public interface Session
{
  public void reset();
  public int getCount();
  public long getTimestamp();
}
