package com.iflytek.net.callback;

/**
 * Common session state shared by both callback types: reset, a type and a timestamp.
 */
public interface Session
{
  public void reset();
  public int getType();
  public long getTimestamp();
}
