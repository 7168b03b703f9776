package com.iflytek.blc.log;

import com.iflytek.blc.util.LogUtil;
import com.iflytek.blc.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 业务模块可以通过本代理生成操作事件，操作类日志通常用一次性反馈描述业务模块的一系列操作流程。
 * 
 */
public class OpLogProxy {
	
	/**
	 * 从键值映射表中获取对应的键值对并分别加入到列表中。
	 * @param map
	 * 		  键值映射表。
	 * @param keys
	 * 		  保存键的列表。
	 * @param values
	 * 		  保存值的列表。
	 */
	private static void collectEntries(Map map, List keys, List values){
		// Each entry adds one key and one value in the same step, so both lists keep the same
		// length and matching indexes. Keys and values must be Strings. Each is passed through
		// StringUtil.trimToEmpty. A null or empty map adds nothing.
		if (map != null && !map.isEmpty()){
			Set set = map.entrySet();
			for (Iterator iterator = set.iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				
				keys.add(StringUtil.trimToEmpty((String) entry.getKey()));
				values.add(StringUtil.trimToEmpty((String) entry.getValue()));
			}
		}
	}
	
	/**
	 * 列表转化为字符串数组。
	 * 
	 * @param list
	 * 		  列表
	 * @return
	 */
	private static String[] toStringArray(List list) {
		// Returns null rather than an empty array for a null or empty list. The native methods
		// rely on null to mean "none".
		String [] pArray = null;
		if (list != null && !list.isEmpty()) {
			pArray = new String[list.size()];
			list.toArray(pArray);
		}
		return pArray;
	}
	
	/**
	 * 添加操作日志数据。
	 * @param sSessionID
	 * 		  所属会话ID。
	 * @param sModuleName
	 * 		  模块名称。
	 * @param sLogName
	 * 		  日志名称。如果没有则设置为null。
	 * @param map
	 * 		  结合属性。如果没有则设置为null。
	 * @param eLogPriority
	 * 		  优先级。
	 */
	public static void addEvent(String sSessionID, String sModuleName, String sLogName,
			Map map, LogPriority eLogPriority) {
		// Same as the full overload with no file paths and no tag.
		OpLogProxy.addEvent(sSessionID, sModuleName, sLogName, map, eLogPriority, null, null);
	}
	
	/**
	 * 添加操作日志数据。
	 * @param sSessionID
	 * 		  所属会话ID。
	 * @param sModuleName
	 * 		  模块名称。
	 * @param sLogName
	 * 		  日志名称。如果没有则设置为null。
	 * @param map
	 * 		  结合属性。如果没有则设置为null。
	 * @param eLogPriority
	 * 		  优先级。
	 * @param subItems
	 * 		  文件路径。
	 * @param sTag
	 * 		  自定义标记。如果没有则设置为null。
	 */
	public static void addEvent(String sSessionID, String sModuleName,
			String sLogName, Map map, LogPriority eLogPriority,
			List subItems, String sTag) {
		String [] pKeys = null;
		String [] pValues = null;
		
		List keyList = new ArrayList();
		List valueList = new ArrayList();
		collectEntries(map, keyList, valueList);
		
		// The value list always has the same size as the key list, so one size serves both arrays.
		// With no entries, both arrays stay null.
		if (!keyList.isEmpty()) {
			pKeys = new String[keyList.size()];
			pValues = new String[keyList.size()];
			keyList.toArray(pKeys);
			valueList.toArray(pValues);
		}
		
		//JNI本地方法。
		nativeAddEvent(sSessionID, sModuleName, sLogName, pKeys, pValues,
				LogUtil.priority2Int(eLogPriority), toStringArray(subItems), sTag);
	}
	
	/**
	 * JNL本地方法：添加操作事件。
	 * @param sSessionID
	 * 		  所属会话ID。
	 * @param sModuleName
	 * 		  模块名称。
	 * @param sLogName
	 * 		  日志名称。
	 * @param pKeys
	 * 		  属性键列表。
	 * @param pValues
	 * 		  属性值列表。
	 * @param nPriority
	 * 		  优先级。
	 * @param pSubItems
	 * 		  文件路径。
	 * @param sTag
	 * 		  自定义标记。
	 */
	private native static void nativeAddEvent(String sSessionID, String sModuleName, String sLogName,
			String [] pKeys, String [] pValues, int nPriority, String [] pSubItems, String sTag);
	
	/**
	 * 从指定的起始时间到结束时间添加操作日志数据。
	 * @param sSessionID
	 * 		  所属会话ID。
	 * @param nStart
	 * 		  起始时间(毫秒表示)。
	 * @param nEnd
	 * 		  结束时间(毫秒表示)。
	 * @param sModuleName
	 * 		  模块名称。
	 * @param sLogName
	 * 		  日志名称。如果没有则设置为null。
	 * @param map
	 * 		  结合属性。如果没有则设置为null。
	 * @param eLogPriority
	 * 		  优先级。
	 */
	public static void addEventWithTime (String sSessionID, long nStart,
			long nEnd, String sModuleName, String sLogName,
			Map map, LogPriority eLogPriority) {
		// Same as the full overload with no file paths and no tag.
		OpLogProxy.addEventWithTime(sSessionID, nStart, nEnd, sModuleName, sLogName,
				map, eLogPriority, null, null);
	}
	
	/**
	 * 从指定的起始时间到结束时间添加操作日志数据。
	 * @param sSessionID
	 * 		  所属会话ID。
	 * @param nStart
	 * 		  起始时间(毫秒表示)。
	 * @param nEnd
	 * 		  结束时间(毫秒表示)。
	 * @param sModuleName
	 * 		  模块名称。
	 * @param sLogName
	 * 		  日志名称。如果没有则设置为null。
	 * @param map
	 * 		  结合属性。如果没有则设置为null。
	 * @param eLogPriority
	 * 		  优先级。
	 * @param subItems
	 * 		  文件路径。
	 * @param sTag
	 * 		  自定义标记。如果没有则设置为null。
	 */
	public static void addEventWithTime(String sSessionID, long nStart,
			long nEnd, String sModuleName, String sLogName,
			Map map, LogPriority eLogPriority,
			List subItems, String sTag) {
		// Times are formatted to whole seconds in the default time zone. For example, nStart = 0
		// gives "1970-01-01 00:00:00" in UTC and "1970-01-01 08:00:00" in UTC+8. A start of 1500
		// ms and one of 1999 ms give the same text. A new formatter is made on every call.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sStart = format.format(new Date(nStart));
		String sEnd = format.format(new Date(nEnd));
		
		String [] pKeys = null;
		String [] pValues = null;
		
		List keyList = new ArrayList();
		List valueList = new ArrayList();
		collectEntries(map, keyList, valueList);
		
		if (!keyList.isEmpty()) {
			pKeys = new String[keyList.size()];
			pValues = new String[keyList.size()];
			keyList.toArray(pKeys);
			valueList.toArray(pValues);
		}
		
		//JNI本地方法。
		nativeAddEventWithTime(sSessionID, sStart, sEnd, sModuleName, sLogName,
				pKeys, pValues, LogUtil.priority2Int(eLogPriority), toStringArray(subItems), sTag);
	}
	
	/**
	 * JNI方法：添加操作事件。
	 * @param sSessionID
	 * 		  所属会话ID。
	 * @param sStart
	 * 		  起始时间(yyyy-MM-dd HH:mm:ss格式)。
	 * @param sEnd
	 * 		  结束时间(yyyy-MM-dd HH:mm:ss格式)。
	 * @param sModuleName
	 * 		  模块名称。
	 * @param sLogName
	 * 		  日志名称。如果没有则设置为null。
	 * @param pKeys
	 * 		  属性键列表。
	 * @param pValues
	 * 		  属性值列表
	 * @param nPriority
	 * 		  优先级。
	 * @param pSubItems
	 * 		  文件路径。
	 * @param sTag
	 * 		  自定义标记。如果没有则设置为null。
	 */
	private native static void nativeAddEventWithTime (String sSessionID, String sStart,
			String sEnd, String sModuleName, String sLogName, String [] pKeys,
			String [] pValues, int nPriority, String [] pSubItems, String sTag);
	
	/**
	 * 结束并添加操作日志数据。
	 * @param sSessionID
	 * 		  所属会话ID。
	 * @param sModuleName
	 * 		  模块名称。
	 * @param sLogName
	 * 		  日志名称。如果没有则设置为null。
	 * @param map
	 * 		  结合属性。如果没有则设置为null。
	 */
	public static void endEvent(String sSessionID, String sModuleName,
			String sLogName, Map map) {
		// Ending an event carries no priority, file paths or tag. Only the session, module, name
		// and attributes are sent.
		String [] pKeys = null;
		String [] pValues = null;
		
		List keyList = new ArrayList();
		List valueList = new ArrayList();
		collectEntries(map, keyList, valueList);
		
		if (!keyList.isEmpty()) {
			pKeys = new String[keyList.size()];
			pValues = new String[keyList.size()];
			keyList.toArray(pKeys);
			valueList.toArray(pValues);
		}
		
		//JNI本地方法。
		nativeEndEvent(sSessionID, sModuleName, sLogName, pKeys, pValues);
	}
	
	/**
	 * JNI本地方法：结束并添加操作日志数据。
	 * @param sSessionID
	 * 		  所属会话ID。
	 * @param sModuleName
	 * 		  模块名称。
	 * @param sLogName
	 * 		  日志名称。如果没有则设置为null。
	 * @param pKeys
	 * 		  属性键列表。
	 * @param pValues
	 * 		  属性值列表。
	 */
	private native static void nativeEndEvent(String sSessionID,
			String sModuleName, String sLogName,
			String [] pKeys, String [] pValues);
	
	/**
	 * 开始并添加操作日志数据。
	 * @param sSessionID
	 * 		  所属会话ID。
	 * @param eLogPriority
	 * 		  优先级。
	 */
	public static void startEvent(String sSessionID, LogPriority eLogPriority) {
		// toStringArray(null) yields null, so this is the full overload with no file paths and no
		// tag.
		nativeStartEvent(sSessionID, LogUtil.priority2Int(eLogPriority), toStringArray(null), null);
	}
	
	/**
	 * 开始并添加操作日志数据。
	 * @param sSessionID
	 * 		  所属会话ID。
	 * @param eLogPriority
	 * 		  优先级。
	 * @param subItems
	 * 		  文件路径。
	 * @param sTag
	 * 		  自定义标记。如果没有则设置为null。
	 */
	public static void startEvent(String sSessionID, LogPriority eLogPriority, List subItems, String sTag) {
		nativeStartEvent(sSessionID, LogUtil.priority2Int(eLogPriority), toStringArray(subItems), sTag);
	}
	
	/**
	 * JNI本地方法：开始并添加操作日志数据。
	 * @param sSessionID
	 * 		  所属会话ID。
	 * @param nPriority
	 * 		  优先级。
	 * @param pSubItems
	 * 		  文件路径。
	 * @param sTag
	 * 		  自定义标记。
	 */
	private native static void nativeStartEvent(String sSessionID, int nPriority, String [] pSubItems, String sTag);
}
