/*
 * Thin wrappers that build a fresh NetworkStatus on each call: one for the stored context, and one
 * static for any context passed in.
 */
package com.iflytek.blc.core;

import android.content.Context;

import com.iflytek.net.NetworkStatus;

/**
 * 网络状态信息提供接口的实现：供BLC核心查询当前接入点。
 *
 */
public class NetworkStateProvider {

	/**
	 * 应用程序上下文。
	 */
	private final Context context;

	public NetworkStateProvider(Context context) {
		super();
		// Keeps the application context when one exists, so the provider does not hold the
		// caller's context alive.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * 获取当前接入点："wifi"、移动网络的子类型名，无网络时为"unknown"。
	 */
	public String getAccessPoint() {
		return new NetworkStatus(this.context).getNetworkSubtypeName();
	}

	/**
	 * 是否有已连接的网络。
	 */
	public static boolean isNetworkConnected(Context context) {
		return new NetworkStatus(context).hasConnectedNetwork();
	}
}
