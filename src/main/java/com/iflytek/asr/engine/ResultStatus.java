/*
 * Outcomes of one engine result poll, as read by RecognizeThread.
 */
package com.iflytek.asr.engine;

public enum ResultStatus {
	error, noResult, hasResult, resultOver;
}
