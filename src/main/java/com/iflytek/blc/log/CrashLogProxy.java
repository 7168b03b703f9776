package com.iflytek.blc.log;

import com.iflytek.blc.util.LogUtil;
import com.iflytek.blc.util.StringUtil;

import java.util.List;

/**
 * 业务模块可以通过本代理生成程序崩溃或者ANR导致的一般错误，
 * 确保这些数据能够及时的反馈到服务器端，以便于排查问题场景。
 *
 */
public class CrashLogProxy {
	/**
	 * 添加崩溃日志数据。
	 * @param sSessionID
	 * 		  所属会话ID。
	 * @param sReason
	 * 		  崩溃摘要。如果没有则设置为null。
	 * @param sLog
	 * 		  崩溃记录。如果没有则设置为null。
	 * @param sTag
	 * 		  自定义标记。如果没有则设置为null。
	 * @param eLogPriority
	 * 		  优先级。
	 */
	public static void addCrashMsg(String sSessionID, String sReason, String sLog,
			String sTag, LogPriority eLogPriority) {
		// These strings are passed through StringUtil.trimToNull here and again in the overload.
		// Applying it twice must give the same result as once.
		CrashLogProxy.addCrashMsg(sSessionID, StringUtil.trimToNull(sReason), StringUtil.trimToNull(sLog),
				StringUtil.trimToNull(sTag), eLogPriority, null, null);
	}
	
	/**
	 * 添加崩溃日志数据。
	 * @param sSessionID
	 * 		  所属会话ID。
	 * @param sReason
	 * 		  崩溃摘要。如果没有则设置为null。
	 * @param sLog
	 * 		  崩溃记录。如果没有则设置为null。
	 * @param sTag
	 * 		  自定义标记。如果没有则设置为null。
	 * @param eLogPriority
	 * 		  优先级。
	 * @param subItems
	 * 		  文件路径。
	 * @param sAttachedTag
	 * 		  附加标记。如果没有则设置为null。
	 */
	public static void addCrashMsg(String sSessionID, String sReason, String sLog,
			String sTag, LogPriority eLogPriority, List subItems, String sAttachedTag) {
		// Unlike the other strings, sAttachedTag is passed on untrimmed. A null or empty subItems
		// list reaches native code as null.
		String [] pSubItems = null;
		if (subItems != null && !subItems.isEmpty()) {
			pSubItems = new String[subItems.size()];
			subItems.toArray(pSubItems);
		}
		//JNL本地方法
		nativeAddCrashMsg(sSessionID, StringUtil.trimToNull(sReason), StringUtil.trimToNull(sLog),
				StringUtil.trimToNull(sTag), LogUtil.priority2Int(eLogPriority), pSubItems,
				sAttachedTag);
	}
	
	/**
	 * JNL本地方法：添加崩溃日志数据。
	 * @param sSessionID
	 * 		  所属会话ID。
	 * @param sReason
	 * 		  崩溃摘要。如果没有则设置为null。
	 * @param sLog
	 * 		  崩溃记录。如果没有则设置为null。
	 * @param sTag
	 * 		  自定义标记。如果没有则设置为null。
	 * @param nPriority
	 * 		  优先级。
	 */
	private native static void nativeAddCrashMsg(String sSessionID, String sReason, String sLog,
			String sTag, int nPriority, String [] pSubItems, String sAttachedTag);
}
