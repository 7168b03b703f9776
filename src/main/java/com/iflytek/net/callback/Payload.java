/*
 * Anything that can serialize itself into a byte array.
 */
package com.iflytek.net.callback;

public interface Payload
{
  public abstract byte[] toBytes();
}
