/*
 * Singleton facade that forwards BlcService calls to a JniBlc native bridge. initialize() creates
 * the bridge and builds an XML client configuration from its arguments. It passes that
 * configuration, with the data file path, to the native layer, then registers platform-info and
 * network-state providers that are kept across repeated initializations. The forwarding methods
 * dereference jniBlc, which stays null until initialize() runs, so initialize() must be called
 * first.
 */
package com.iflytek.blc.core;

import android.content.Context;

import com.iflytek.blc.jni.JniBlc;
import com.iflytek.blc.util.Logger;
import com.iflytek.blc.util.StringUtil;

import java.util.Iterator;
import java.util.Map;

/**
 * BLC的服务实现类，将调用转发给核心JNI桥接类JniBlc。
 *
 */
public class BlcServiceImpl implements BlcService {

	/**
	 * 静态实例。
	 */
	private static BlcService instance = new BlcServiceImpl();

	/**
	 * 获取静态实例。
	 * @return
	 */
	public static BlcService getInstance() {
		// The single instance is created eagerly when the class loads, so all callers share one
		// bridge and one pair of providers.
		return instance;
	}
	
	/**
	 * 日志TAG。
	 */
	private final String logTag = "BlcServiceImpl";
	
	/**
	 * JNI桥接对象。
	 */
	private JniBlc jniBlc = null;
	
	/**
	 * 平台信息提供接口的实现对象。
	 */
	private PlatformInfoProvider platformInfoProvider;
	
	/**
	 * 
	 * 网络状态信息提供接口的实现
	 */
	private NetworkStateProvider networkStateProvider;
	
	/**
	 * 无参构造函数。
	 */
	private BlcServiceImpl() {
		// Private so that getInstance() is the only way to obtain the service.
		super();
	}
	
	@Override
	public void destroy() {
		this.jniBlc.destroy();
	}
	
	@Override
	public void enterForeground() {
		this.jniBlc.enterForeground();
	}
	
	@Override
	public void forceLogUpload() {
		this.jniBlc.forceLogUpload();
	}
	
	@Override
	public String getAccessPoint() {
		return this.jniBlc.getAccessPoint();
	}
	
	@Override
	public String getAid() {
		return this.jniBlc.getAid();
	}
	
	@Override
	public String getDownfrom() {
		return this.jniBlc.getDownfrom();
	}
	
	@Override
	public String getImei() {
		return this.jniBlc.getImei();
	}
	
	@Override
	public String getSid() {
		return this.jniBlc.getSid();
	}
	
	@Override
	public String getUid() {
		return this.jniBlc.getUid();
	}

	@Override
	public String getUserAgent() {
		return this.jniBlc.getUserAgent();
	}
	
	@Override
	public String getUserId() {
		return this.jniBlc.getUserId();
	}
	
	@Override
	public String getVersion() {
		// Unlike the other getters, the native version string is passed through
		// StringUtil.trimToEmpty before being returned.
		return StringUtil.trimToEmpty(this.jniBlc.getVersion());
	}
	
	@Override
	public void initialize(Context context, String blcDataFilePath,
			String aid, String downfrom, String version, String serverUrl,
			String logUrl, String noticeUrl) {
		//创建Blc核心JNI桥接类。
		this.jniBlc = new JniBlc();
		//生成配置内容字符串。
		StringBuffer buffer = new StringBuffer();
		// Arguments are appended verbatim without XML escaping, so aid "100" yields
		// <aid>100</aid>. A null argument becomes the text "null", because that is how
		// StringBuffer.append(String) writes it. The osid element is always android.
		buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		buffer.append("<clientconfig>");
		buffer.append("<aid>").append(aid).append("</aid>");
		buffer.append("<downfrom>").append(downfrom).append("</downfrom>");
		buffer.append("<version>").append(version).append("</version>");
		buffer.append("<osid>android</osid>");
		buffer.append("<serverurl>").append(serverUrl).append("</serverurl>");
		buffer.append("<logurl>").append(logUrl).append("</logurl>");
		buffer.append("<noticeurl>").append(noticeUrl).append("</noticeurl>");
		buffer.append("</clientconfig>");
		String blcConfigContent = buffer.toString();

		// This check comes after the bridge is created, so a null context leaves jniBlc set but
		// never given the configuration or the providers.
		if (context == null) {
			Logger.e(this.logTag, "initializeFromAssets()---->context is null");
			return;
		}
		
		//初始化JNI层。
		this.jniBlc.initializeByContent(blcConfigContent, blcDataFilePath);

		Logger.d(this.logTag, "blcDataFilePath = " + blcDataFilePath + "\n" +
				"blcConfigContent = " + blcConfigContent);
		//设置平台信息提供接口的实现对象。
		if (this.platformInfoProvider == null) {
			// A provider is created once; each initialize() registers it with the new JniBlc.
			this.platformInfoProvider = new PlatformInfoProvider(context);
		}
		// Registered on every call because each initialize() creates a new JniBlc, even when the
		// provider object itself is reused.
		this.jniBlc.setPlatformInfoProvider(this.platformInfoProvider);
		
		// Same reuse rule as the platform provider: it is built once, from the first context that
		// reaches this point.
		if (this.networkStateProvider == null){
			this.networkStateProvider = new NetworkStateProvider(context);
		}
		this.jniBlc.setNetworkStateProvider(this.networkStateProvider);
	}
	
	@Override
	public void saveCachedLogs() {
		this.jniBlc.saveCachedLogs();
	}
	
	@Override
	public void setAttachedLogUploadLimit(int nAttachedKb) {
		this.jniBlc.setAttachedLogUploadLimit(nAttachedKb);
	}
	
	@Override
	public void setClientCtrlCodeDefaultValue(Map ctrlMap) {
		// Both arrays stay null for a null or empty map, and the native call is still made with
		// two nulls.
		String [] pCtrlKey = null;
		int [] pCtrValue = null;
		
		if (ctrlMap != null && !ctrlMap.isEmpty()){
			Iterator iterator = ctrlMap.entrySet().iterator();
			
			// Keys and values fill parallel arrays in the map's iteration order. Keys must be
			// String and values Integer, or the casts throw ClassCastException.
			int nLen = ctrlMap.size();
			pCtrlKey = new String[nLen];
			pCtrValue = new int[nLen];
			
			int i = 0;
			while (iterator.hasNext()){
				Map.Entry entry = (Map.Entry) iterator.next();
        		String key = (String) entry.getKey();
        		Integer value = (Integer) entry.getValue();
        		
        		pCtrlKey[i] = key;
        		// A null value is sent as 0, so {a=5, b=null} becomes keys [a, b] and values [5,
        		// 0], in whatever order the iterator yields.
        		pCtrValue[i] = (value == null ? 0 : value.intValue());
        		
        		++i;
			}
		}
		
		this.jniBlc.setClientCtrlCodeDefaultValue(pCtrlKey, pCtrValue);
	}
	
	@Override
	public void setConnTimeout(int nSecond) {
		this.jniBlc.setConnTimeout(nSecond);
	}
	
	@Override
	public void setCrashLogUploadLimit(int nCount) {
		this.jniBlc.setCrashLogUploadLimit(nCount);
	}
	
	@Override
	public void setDebugable(boolean bDebug) {
		// Debug output is switched on both the Java-side Logger and the native layer so that their
		// logging agrees.
		Logger.setDebugable(bDebug);
		this.jniBlc.setDebugable(bDebug);
	}
	
	@Override
	public void setErrorLogUploadLimit(int nCount) {
		this.jniBlc.setErrorLogUploadLimit(nCount);
	}
	
	@Override
	public void setLanguage(String sLanguage) {
		this.jniBlc.setLanguage(sLanguage);
	}
	
	@Override
	public void setLogUploadLimit(int nAttached, int nCrash, int nError,
			int nInfo, int nOp, int nStat) {
		this.jniBlc.setLogUploadLimit(nAttached, nCrash, nError, nInfo, nOp, nStat);
	}
	
	@Override
	public void setOpLogUploadLimit(int nCount) {
		this.jniBlc.setOpLogUploadLimit(nCount);
	}
	
	@Override
	public void setRecvTimeout(int nSecond) {
		this.jniBlc.setRecvTimeout(nSecond);
	}
	
	@Override
	public void setSendTimeout(int nSecond) {
		this.jniBlc.setSendTimeout(nSecond);
	}
	
	@Override
	public void setSimInfoHelper(Context context, SimInfoHelper oSimInfoHelper) {
		// If no provider exists yet, one is built around the helper and registered with the
		// bridge. Otherwise the helper is swapped into the existing provider, which the bridge
		// already holds, so no re-registration is needed.
		if (this.platformInfoProvider == null) {
			this.platformInfoProvider = new PlatformInfoProvider(context, oSimInfoHelper);
			this.jniBlc.setPlatformInfoProvider(this.platformInfoProvider);
		} else {
			this.platformInfoProvider.setSimInfoHelper(oSimInfoHelper);
		}
	}
	
	@Override
	public void setStatLogUploadLimit(int nCount) {
		this.jniBlc.setStatLogUploadLimit(nCount);
	}
	
	@Override
	public void setUid (String uid){
		this.jniBlc.setUid(uid);
	}
	
	@Override
	public void setUserId(String sUserId) {
		this.jniBlc.setUserId(sUserId);
	}
	
	@Override
	public void setVoiceLogUploadLimit(int nCount) {
		this.jniBlc.setVoiceLogUploadLimit(nCount);
	}
	
	@Override
	public void triggerLogUpload() {
		this.jniBlc.triggerLogUpload();
	}
}
