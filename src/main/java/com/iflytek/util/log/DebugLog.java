/*
 * Static logging gate: every method writes to android.util.Log only while enabled is true. enabled
 * starts false and nothing in this class sets it. The many names are aliases: debug, logDebug and
 * log forward to d, logInfo forwards to info, and the three-argument log forwards to logThrowable.
 * The three is-methods all report the same flag.
 */
package com.iflytek.util.log;

import android.util.Log;

public class DebugLog {

	private static boolean enabled = false;

	public static boolean isEnabled() {
		return enabled;
	}

	public static boolean isDebugEnabled() {
		return enabled;
	}

	public static boolean isDebugMode() {
		return enabled;
	}

	public static void d(String tag, String msg) {
		if (enabled) {
			// String.valueOf turns a null message into the text "null", so Log always gets a
			// non-null string.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void logDebug(String tag, String msg) {
		d(tag, msg);
	}

	public static void log(String tag, String msg) {
		d(tag, msg);
	}

	public static void info(String tag, String msg) {
		if (enabled) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void logInfo(String tag, String msg) {
		info(tag, msg);
	}

	public static void warn(String tag, String msg) {
		if (enabled) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void log(String tag, String msg, Throwable t) {
		logThrowable(tag, msg, t);
	}

	public static void logThrowable(String tag, String msg, Throwable t) {
		if (enabled) {
			Log.w(tag, String.valueOf(msg), t);
		}
	}
}
