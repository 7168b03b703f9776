/*
 * Carries one queued session event: its type, two untyped arguments and the owning session.
 */
package com.iflytek.asr.engine;

final class EventMessage
{
  public Object extra;
  public Object payload;
  public SessionEvent type;
  final RecognitionManager session;

  EventMessage(RecognitionManager session)
  {
    this.session = session;
  }
}
