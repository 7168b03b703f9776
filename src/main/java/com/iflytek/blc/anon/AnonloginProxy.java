/*
 * Static entry point that forwards the caller's observer, unchanged and with no other arguments,
 * to JniBlc.anonlogin.
 */
package com.iflytek.blc.anon;

import com.iflytek.blc.jni.JniBlc;

/**
 * 匿名登录入口，将请求及其观察者交给BLC核心。
 *
 */
public final class AnonloginProxy {

	/**
	 * 开始匿名登录，结果通过观察者返回。
	 *
	 * @param observer
	 *            观察者
	 */
	public static void start(AnonloginObserver observer) {
		JniBlc.anonlogin(observer);
	}
}
