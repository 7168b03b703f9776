/*
 * Formats and parses dates in the default time zone with a new SimpleDateFormat on every call,
 * which keeps the formatter, a class that is not thread-safe, from being shared between threads.
 */
package com.iflytek.blc.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化工具类（默认时区）。
 *
 */
public final class DateFormat {

	/**
	 * 按格式输出日期。
	 *
	 * @param date
	 *            日期
	 * @param pattern
	 *            格式，如"yyyy-MM-dd HH:mm:ss"
	 * @return 日期文本
	 */
	public static String toString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 按格式解析时间。
	 *
	 * @param time
	 *            时间文本
	 * @param pattern
	 *            格式，如"yyyy-MM-dd HH:mm:ss"
	 * @return 毫秒时间；文本为空或不合格式时为-1
	 */
	public static long parseTime(String time, String pattern) {
		if (StringUtil.isEmpty(time)) {
			return -1;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Strict parsing rejects out-of-range fields, such as day 30 in February, instead of
		// rolling them into the next month.
		format.setLenient(false);
		try {
			// Surrounding blanks are removed first; parse(String) may stop at the end of a valid
			// prefix, so trailing text after a complete time can still be accepted.
			return format.parse(time.trim()).getTime();
		} catch (ParseException e) {
			return -1;
		}
	}
}
