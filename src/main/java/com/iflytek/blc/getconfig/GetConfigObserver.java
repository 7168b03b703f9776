package com.iflytek.blc.getconfig;

import java.util.List;

/**
 * Receives the result of a configuration download. On success the values arrive already converted
 * from JSON to a List.
 */
public interface GetConfigObserver {
	/**
	 * 下载完毕
	 *
	 * @param aid
	 *            应用ID
	 * @param downFrom
	 *            下载渠道
	 * @param values
	 *            配置参数列表
	 */
	public void OnGetConfigUpdated(String aid, String downFrom, List values);
	/**
	 * 下载失败
	 *
	 * @param requestaid
	 *            应用ID
	 * @param requestdownfrom
	 *            下载渠道
	 */
	public void onGetConfigFailure(String requestaid, String requestdownfrom);

}
