/*
 * Builds the per-package alarm action; a package a.b yields a.b.blc.push.REQUEST_NOTICE.
 */
package com.iflytek.blc.push;

import android.content.Context;

/**
 * 推送相关的广播消息。
 */
public final class PushMsg {

	/**
	 * 请求推送消息的闹钟广播Action，带包名以区分各应用。
	 */
	public static String getRequestAction(Context context) {
		return context.getPackageName() + ".blc.push.REQUEST_NOTICE";
	}
}
