/*
 * Forwards to android.util.Log only while the static debug switch is on. The switch starts off, so
 * nothing is logged until setDebugable(true) is called, and one call covers every caller in the
 * process.
 */
package com.iflytek.blc.util;

import android.util.Log;

/**
 * BLC的日志打印类；调试开关关闭时什么也不打印。
 *
 */
public final class Logger {

	/**
	 * 调试开关。
	 */
	private static boolean debugable = false;

	/**
	 * 设置调试开关。
	 *
	 * @param bDebug
	 */
	public static void setDebugable(boolean bDebug) {
		debugable = bDebug;
	}

	/**
	 * 打印调试日志。
	 */
	public static void d(String tag, String msg) {
		if (debugable) {
			// String.valueOf turns a null message into the text "null".
			Log.d(tag, String.valueOf(msg));
		}
	}

	/**
	 * 打印调试日志及异常。
	 */
	public static void d(String tag, String msg, Throwable tr) {
		if (debugable) {
			Log.d(tag, String.valueOf(msg), tr);
		}
	}

	/**
	 * 打印错误日志。
	 */
	public static void e(String tag, String msg) {
		if (debugable) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
