package com.iflytek.blc.getconfig;

/**
 * Native side of a configuration download: the values arrive as a JSON string.
 */
public interface NativeGetConfigObserver {
	/**
	 * 下载完毕
	 *
	 * @param aid
	 *            应用ID
	 * @param downFrom
	 *            下载渠道
	 * @param values
	 *            配置参数列表(JSON)
	 */
	public void OnGetConfigUpdated(String aid, String downFrom, String values);

	/**
	 * 下载失败
	 *
	 * @param aid
	 *            应用ID
	 * @param downFrom
	 *            下载渠道
	 */
	public void onGetConfigFailure(String aid, String downFrom);
}
