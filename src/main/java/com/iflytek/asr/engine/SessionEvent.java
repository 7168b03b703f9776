/*
 * Event kinds RecognizeThread dispatches on; UPLOADUSERDATA reaches its default branch.
 */
package com.iflytek.asr.engine;

enum SessionEvent
{
  UNINIT,
  INIT,
  SESSBEGIN,
  AUDIOEND,
  ABORT,
  AUDIOWRITE,
  UPLOADUSERDATA,
  UPLOADCONTACT
}
