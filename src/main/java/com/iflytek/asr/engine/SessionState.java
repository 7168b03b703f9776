/*
 * States of one recognition session, as set by RecognitionManager.
 */
package com.iflytek.asr.engine;

public enum SessionState {
    UNINIT,
    INITED,
    SESSBEGIN,
    AUDIOEND,
    ABORT,
    UPLOADUSERDATA,
    UPLOADCONTACT
}
