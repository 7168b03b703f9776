/*
 * Six named semantic categories, with unknown as the first.
 */
package com.iflytek.asr.engine;

public enum SemanticType {
	unknown, sms, contact, url, keyword, other;
}
