package com.iflytek.blc.core;

import android.content.Context;

import java.util.Map;

/**
 * BLC服务的接口定义类。
 *
 */
public interface BlcService{
	/**
	 * 销毁BLC.
	 */
	public void destroy();
	
	/**
	 * 应用切换到前台运行。
	 */
	public void enterForeground();
	/**
	 * 强制执行日志上传功能。
	 */
	public void forceLogUpload();
	/**
	 * 获取当前接入点。
	 *
	 * @return
	 */
	public String getAccessPoint();

	/**
	 * 获取应用标识;
	 *
	 * @return
	 */
	public String getAid();

	/**
	 * 获取下载渠道。
	 *
	 * @return
	 */
	public String getDownfrom();

	/**
	 * 获取IMEI设备号。
	 *
	 * @return
	 */
	public String getImei();
	/**
	 * 获取当前会话标识。
	 *
	 * @return
	 */
	public String getSid();

	/**
	 * 获取用户标识。
	 *
	 * @return
	 */
	public String getUid();

	/**
	 * 获取User-Agent。
	 *
	 * @return
	 */
	public String getUserAgent();
	
	/**
	 * 获取用户指定的用户标识。
	 *
	 * @return
	 */
	public String getUserId();
	

	/**
	 * 获取版本号。
	 *
	 * @return
	 */
	public String getVersion();
	/**
	 * 初始化BLC.
	 * 
	 * @param context
	 *            Context
	 * @param blcDataFilePath
	 *            BLC数据文件路径(请确保路径有写权限)。
	 * @param serverUrl
	 *            BlcServer或者ConfigServer的url
	 * @param logUrl
	 *            日志上传的url
	 * @param noticeUrl
	 *            留给推送用的url
	 */
	public void initialize(Context context, String blcDataFilePath, String aid, String downfrom, String version, String serverUrl, String logUrl, String noticeUrl);

	/**
	 * 保存内存中的日志到磁盘。
	 */
	public void saveCachedLogs();

	/**
	 * 设置附加日志上传限制。
	 *
	 * @param nAttachedKb
	 *            上传限制
	 */
	public void setAttachedLogUploadLimit(int nAttachedKb);

	/**
	 * 设置客户端的控制码列表及初始值。
	 *
	 * @param ctrlMap
	 *            控制码的初始值列表
	 */
	public void setClientCtrlCodeDefaultValue(Map ctrlMap);
	/**
	 * 设置参数：建立连接超时时间。
	 *
	 * @param nSecond
	 *            超时时间(秒)
	 */
	public void setConnTimeout(int nSecond);


	/**
	 * 设置崩溃日志每次上传的最大条数。
	 *
	 * @param nCount
	 *            最大条数
	 */
	public void setCrashLogUploadLimit(int nCount);
	/**
	 * 设置调试模式:是否打印log作为调试，发布版本不应该为true。
	 * 
	 * @param bDebug
	 */
	public void setDebugable(boolean bDebug);

	/**
	 * 设置错误日志每次上传的最大条数。
	 *
	 * @param nCount
	 *            最大条数
	 */
	public void setErrorLogUploadLimit(int nCount);
	/**
	 * 设置语言。
	 *
	 * @param sLanguage
	 */
	public void setLanguage(String sLanguage);

	/**
	 * 设置分类型日志上传条数限制。
	 *
	 * @param nAttached
	 *            附加日志
	 * @param nCrash
	 *            崩溃日志
	 * @param nError
	 *            错误日志
	 * @param nInfo
	 *            用户行为日志
	 * @param nOp
	 *            操作日志
	 * @param nStat
	 *            统计日志
	 */
	public void setLogUploadLimit(int nAttached, int nCrash, int nError, int nInfo, int nOp, int nStat);

	/**
	 * 设置操作日志每次上传的最大条数。
	 *
	 * @param nCount
	 *            最大条数
	 */
	public void setOpLogUploadLimit(int nCount);

	/**
	 * 设置参数：接收数据超时时间。
	 *
	 * @param nSecond
	 *            超时时间(秒)
	 */
	public void setRecvTimeout(int nSecond);
	/**
	 * 设置参数发送数据：超时时间。
	 *
	 * @param nSecond
	 *            超时时间(秒)
	 */
	public void setSendTimeout(int nSecond);

	/**
	 * 设置SIM卡信息辅助接口
	 *
	 * @param oSimInfoHelper
	 *            SIM卡信息辅助接口的实现类
	 */
	public void setSimInfoHelper(Context context, SimInfoHelper oSimInfoHelper);

	/**
	 * 设置统计日志每次上传的最大条数。
	 *
	 * @param nCount
	 *            最大条数
	 */
	public void setStatLogUploadLimit(int nCount);
	
	/**
	 * 设置用户标识。
	 * 
	 * @param uid
	 */

	public void setUid(String uid);

	/**
	 * 设置用户指定的用户标识。
	 *
	 * @param sUserId
	 *            用户ID
	 */
	public void setUserId(String sUserId);

	/**
	 * 设置语音日志每次上传的最大条数。
	 *
	 * @param nCount
	 *            最大条数
	 */
	public void setVoiceLogUploadLimit(int nCount);

	/**
	 * 触发日志上传。
	 */
	public void triggerLogUpload();
	
}
