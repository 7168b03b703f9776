package com.iflytek.blc.log;

/**
 * 日志优先级。
 *
 */
public enum LogPriority {
	/**
	 * 低
	 */
	LOW,
	/**
	 * 普通
	 */
	NORMAL,
	/**
	 * 高
	 */
	HIGH
}
