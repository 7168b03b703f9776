package com.iflytek.blc.log;

import com.iflytek.blc.util.LogUtil;

import java.util.List;

/**
 * 业务模块可以通过本代理生成附加日志。
 * 
 */
public class AttachedLogProxy {
	
	/**
	 * 添加附加日志数据。
	 * @param sessionID
	 * 		  所属会话ID。
	 * @param sInfo
	 * 		  附加信息。
	 * @param eLogPriority
	 * 		  优先级。
	 */
	public static void add(String sessionID, String sInfo, LogPriority eLogPriority) {
		// sInfo must not be null. getBytes() uses the platform default charset, which is UTF-8 on
		// Android.
		AttachedLogProxy.add(sessionID, sInfo.getBytes(), eLogPriority, null, null);
	}
	
	/**
	 * 添加附加日志数据。
	 * @param sessionID
	 * 		  所属会话ID。
	 * @param pData
	 * 		  日志数据。
	 * @param eLogPriority
	 * 		  优先级。
	 */
	public static void add(String sessionID, byte [] pData, LogPriority eLogPriority) {
		AttachedLogProxy.add(sessionID, pData, eLogPriority, null, null);
	}
	
	/**
	 * 添加附加日志数据。
	 * @param sessionID
	 * 		  所属会话ID。
	 * @param pData
	 * 		  日志数据。
	 * @param eLogPriority
	 * 		  优先级。
	 * @param subItems
	 * 		  文件路径。
	 * @param sTag
	 * 		  自定义标记。如果没有则设置为null。
	 */
	public static void add(String sessionID, byte [] pData, LogPriority eLogPriority, List subItems, String sTag) {
		// A null or empty list is sent as a null array, never as an empty one. Elements must be
		// Strings, or toArray throws ArrayStoreException.
		String [] pSubItems = null;
		if (subItems != null && !subItems.isEmpty()) {
			pSubItems = new String[subItems.size()];
			subItems.toArray(pSubItems);
		}
		//JNL本地方法。
		AttachedLogProxy.nativeAdd(sessionID, pData, LogUtil.priority2Int(eLogPriority), pSubItems, sTag);
	}
	
	/**
	 * JNL本地方法：添加附加日志数据。
	 * @param sSessionID
	 * 		  所属会话ID。
	 * @param pData
	 * 		  日志数据。
	 * @param nPriority
	 * 		  优先级。
	 * @param pSubItems
	 * 		  文件路径。
	 * @param sTag
	 * 		  自定义标记。如果没有则设置为null。
	 */
	private native static void nativeAdd(String sSessionID, byte [] pData, int nPriority, String [] pSubItems, String sTag);
}
