/*
 * Forwards aid, downFrom and the caller's observer, wrapped in a GetConfigObserverAdapter, to
 * JniBlc.getConfig; nothing is checked or stored here.
 */
package com.iflytek.blc.getconfig;

import com.iflytek.blc.jni.JniBlc;

/**
 * 配置下载入口，将请求及其观察者交给BLC核心。
 *
 */
public final class GetConfigProxy {

	/**
	 * 请求配置，结果通过观察者返回。
	 *
	 * @param aid
	 *            应用ID
	 * @param downFrom
	 *            下载渠道
	 * @param observer
	 *            观察者
	 */
	public static void start(String aid, String downFrom, GetConfigObserver observer) {
		JniBlc.getConfig(aid, downFrom, new GetConfigObserverAdapter(observer));
	}
}
