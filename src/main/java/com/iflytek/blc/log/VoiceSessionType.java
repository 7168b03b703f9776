package com.iflytek.blc.log;

/**
 * 语音会话类型；序号即传给底层的值，顺序不可调整。
 *
 */
public enum VoiceSessionType {
	/**
	 * 在线识别会话
	 */
	ONLINE,
	/**
	 * 离线识别会话
	 */
	LOCAL
}
