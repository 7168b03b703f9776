package com.iflytek.blc.log;

import com.iflytek.blc.util.LogUtil;
import com.iflytek.blc.util.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reports stages of recording, online and local recognition, and voice sessions to native code.
 * The stage methods take no arguments.
 */
public class VoiceLogProxy {
	
	/**
	 * 开始录音。
	 */
	public native static void startRecord();
	/**
	 * 结束录音。
	 */
	public native static void endRecord();
	
	/**
	 * 开始在线语音识别。
	 */
	public native static void startOnlineRecognize();
	/**
	 * 结束在线语音识别。
	 */
	public native static void endOnlineRecognize();
	/**
	 * 收到在线识别首帧有效结果。
	 */
	public native static void firstOnlineResult();
	/**
	 * 收到在线识别尾帧结果。
	 */
	public native static void lastOnlineResult();
	
	
	/**
	 * 开始离线识别。
	 */
	public native static void startLocalRecognize();
	/**
	 * 结束离线识别。
	 */
	public native static void endLocalRecognize();
	/**
	 * 收到离线识别首帧有效结果。
	 */
	public native static void firstLocalResult();
	/**
	 * 收到离线识别尾帧结果。
	 */
	public native static void lastLocalResult();
	
	/**
	 * 开始语音会话。
	 * @param sessionType
	 * 		  语音会话类型。
	 * @param sessionID
	 * 		  语音会话ID。
	 */
	public static void startSession(VoiceSessionType sessionType, String sessionID) {
		// A null type is sent as 0, which is the same value as the first VoiceSessionType
		// constant. Reordering the enum constants changes the numbers sent to native code.
		VoiceLogProxy.startSession(sessionType != null ? sessionType.ordinal() : 0, sessionID);
	}
	
	/**
	 * 结束语音会话。
	 * @param sessionID
	 * 		  语音会话ID。
	 * @param sInfo
	 * 		  结束语音会话信息。
	 * @param sParams
	 * 		  语音会话相关的键值对，如：
	 * 		  [VLM_AUDIO_INERNAL+VLEC_BEGIN:true]
	 * 		  [VLM_AUDIO_INERNAL+VLEC_ENGINE_START:1000]
	 * 		  [VLM_AUDIO_INERNAL+VLEC_MAKE_VALID:2000]
	 * 		  [VLM_AUDIO_INERNAL+VLEC_VOLUME[1000]:10]
	 * 		  [VLM_AUDIO_INERNAL+VLEC_EXCEPTION:循环录音...]
	 * 		  [VLM_ASR_LOCAL+VLEC_ENGINE_STOP:1000]
	 * 		  [VLM_ASR_LOCAL+VLEC_BEGIN:true]
	 * 		  [VLM_ASR_LOCAL+VLEC_END:1000]
	 * 		  [VLM_ASR_LOCAL+VLEC_RET_CODE:true]
	 * 		  [VLM_ASR_LOCAL+VLEC_ABVALIABLE:true]
	 * 		  [VLM_ASR_LOCAL+VLEC_DATA:比分是多少？]
	 * 		  [VLM_ASR_LOCAL+VLEC_NET_NAME:比分是多少？]
	 * 		  [VLM_ASR_LOCAL+VLEC_ENG_KEY:比分是多少？]
	 * 		  [VLM_ASR_CLOUD+VLEC_NET_CONNECT:1000]
	 * 		  [VLM_ASR_CLOUD+VLEC_BEGIN:true]
	 * 		  [VLM_ASR_CLOUD+VLEC_END:1000]
	 * 		  [VLM_ASR_CLOUD+VLEC_RET_CODE:true]
	 * 		  [VLM_ASR_CLOUD+VLEC_ABVALIABLE:true]
	 * 		  [VLM_ASR_CLOUD+VLEC_DATA:比分是多少？]
	 * 		  [VLM_ASR_CLOUD+VLEC_CLOUD_SVS:1.0.1.10]
	 * 		  [VLM_VL+VLEC_VOICE_FILE:/sdcard/xxxxxxxxxx.file]
	 * 		  [VLM_VL+VLEC_TRACE_FILE:/sdcard/xxxxxxxxxx.file]
	 * 		  [VLM_VL+VLEC_VOICE_FORMAT:speex/8khz/16]
	 * @param priority
	 * 		  优先级。
	 */
	public static void endSession(String sessionID, String sInfo,
			Map sParams, LogPriority priority) {
		// Same as the full overload with no file paths and no tag.
		VoiceLogProxy.endSession(sessionID, sInfo, sParams, priority, null, null);
	}
	
	/**
	 * 结束语音会话。
	 * @param sessionID
	 * 		  语音会话ID。
	 * @param sInfo
	 * 		  结束语音会话信息。
	 * @param sParams
	 * 		  语音会话相关的键值对。
	 * @param priority
	 * 		  优先级。
	 * @param subItems
	 * 		  文件路径。
	 * @param tag
	 * 		  自定义标记。
	 */
	public static void endSession(String sessionID, String sInfo,
			Map sParams, LogPriority priority, List subItems, String tag) {
		String [] pKeys = null;
		String [] pValues = null;
		
		// Unlike OpLogProxy, keys and values are passed on untrimmed, and null stays null. Both
		// must be Strings, or the casts throw ClassCastException.
		if (sParams != null && !sParams.isEmpty()) {
			Set set = sParams.entrySet();
			pKeys = new String[sParams.size()];
			pValues = new String[sParams.size()];
			
			int i = 0;
			for (Iterator iterator = set.iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				pKeys[i] = (String) entry.getKey();
				pValues[i] = (String) entry.getValue();
				++i;
			}
		}
		
		int nPriority = LogUtil.priority2Int(priority);
		String[] pSubItems = null;
		if (subItems != null && !subItems.isEmpty()){
			pSubItems = new String[subItems.size()];
			subItems.toArray(pSubItems);

			Logger.d("BLC-JAVA", "list2Array | " + subItems);
		}
		
		//JNI本地方法。
		endSession(sessionID, sInfo, pKeys, pValues, nPriority, pSubItems, tag);
	}
	
	/**
	 * JNI本地方法：结束语音会话。
	 * @param sessionID
	 * 		  语音会话ID。
	 * @param sInfo
	 * 		  结束语音会话信息。
	 * @param pszKeys
	 * 		  属性键列表。
	 * @param pszValues
	 * 		  属性值列表。
	 * @param priority
	 * 		  优先级。
	 * @param pSubItems
	 * 		  文件路径。
	 * @param tag
	 * 		  自定义标记。
	 */
	private native static void endSession(String sessionID, String sInfo,
			String [] pszKeys, String [] pszValues, int priority, String [] pSubItems, String tag);
	
	/**
	 * JNI本地方法：开始会话。
	 * @param sessionType
	 * 		  语音会话类型。
	 * @param sessionID
	 * 		  语音会话ID。
	 */
	private native static void startSession(int sessionType, String sessionID);
}
