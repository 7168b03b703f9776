/*
 * Maps a LogPriority to the integer handed to the lower log layer.
 */
package com.iflytek.blc.util;

import com.iflytek.blc.log.LogPriority;

/**
 * 日志工具类。
 *
 */
public final class LogUtil {

	/**
	 * 优先级转换为传给底层的整数：LOW为1，NORMAL为2，HIGH为3；null按NORMAL处理。
	 *
	 * @param priority
	 *            优先级
	 * @return 优先级数值
	 */
	public static int priority2Int(LogPriority priority) {
		if (priority == null) {
			return 2;
		}
		switch (priority) {
		case LOW:
			return 1;
		case HIGH:
			return 3;
		// Every other constant, NORMAL included, lands here and gives 2.
		default:
			return 2;
		}
	}
}
