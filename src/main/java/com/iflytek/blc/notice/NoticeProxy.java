/*
 * Static front for a native notice query that tracks one pending request id. The start and cancel
 * methods share that id: start cancels any pending request before passing the observer and the
 * key/value arrays to the native layer, and cancel only acts while the id is non-zero.
 */
package com.iflytek.blc.notice;

import java.util.Map;
import java.util.Set;

/**
 * 
 * NoticeProxy 通知查询接口<br>
 * 
 * 接口通过底层JNI回调,实现异步查询.并由observer callback 通知上层.
 * <p>
 * start方法入参中,如果某一个字段允许为空,则入参可以是null.例如extra.
 * <p>
 * start方法 返回 requestId,可用来区分不同的查询任务.调用start时,
 * 当前pending的查询会先被取消.
 * <p>
 * 调用cancel(), 可以取消当前pending的requestId的查询;
 * 
 */
public class NoticeProxy {

	private native static void nativeCancel(int requestId);

	private native static int nativeStart(NoticeObserver observer,
			String[] hwInfoKey, String[] hwInfoValue,
			String[] swInfoKey, String[] swInfoValue);

	/**
	 * Zero means nothing pending; resetting to zero makes a second cancel a no-op.
	 */
	public static void cancel() {
		if (0 != requestId) {
			NoticeProxy.nativeCancel(requestId);
			requestId = 0;
		}
	}

	public static int start(NoticeObserver observer) {
		return start(observer, null, null, null);
	}

	public static int start(NoticeObserver observer, String[] hwInfoKey,
			String[] hwInfoValue, Map swInfo) {
		String[] swInfoKey = null, swInfoValue = null;
		if (0 != requestId) {
			NoticeProxy.nativeCancel(requestId);
			requestId = 0;
		}

		// 将Map拆分为键数组与值数组传给底层
		if (null != swInfo && !swInfo.isEmpty()) {
			// Keys and values fill parallel arrays at the same index i in iteration order;
			// non-String entries fail at the cast. A null or empty map sends null arrays.
			Set set = swInfo.entrySet();
			int i = 0;
			swInfoKey = new String[swInfo.size()];
			swInfoValue = new String[swInfo.size()];
			for (java.util.Iterator iter = set.iterator(); iter.hasNext();) {
				Map.Entry entry = (Map.Entry) iter.next();
				swInfoKey[i] = (String) entry.getKey();
				swInfoValue[i] = (String) entry.getValue();
				i++;
			}
		}
		// A returned id of 0 leaves nothing for cancel to act on.
		requestId = NoticeProxy.nativeStart(observer, hwInfoKey, hwInfoValue,
				swInfoKey, swInfoValue);
		return requestId;
	}

	private static int requestId = 0;
}
