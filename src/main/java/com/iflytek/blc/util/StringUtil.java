/*
 * Null-tolerant string helpers. Whitespace-only text counts as non-empty for isEmpty but becomes
 * empty or null after the trim helpers.
 */
package com.iflytek.blc.util;

/**
 * 字符串工具类。
 *
 */
public final class StringUtil {

	/**
	 * 是否为null或空串。
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 比较两个字符串，两者都为null时相等。
	 */
	public static boolean equals(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	/**
	 * 去掉首尾空白；null返回空串。
	 */
	public static String trimToEmpty(String str) {
		return str == null ? "" : str.trim();
	}

	/**
	 * 去掉首尾空白；结果为空串或参数为null时返回null。
	 */
	public static String trimToNull(String str) {
		String ts = trimToEmpty(str);
		// For example, "  " trims to "" and gives null, while " a " gives "a".
		return ts.length() == 0 ? null : ts;
	}
}
