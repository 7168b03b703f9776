/*
 * Answers device-identity queries: the IMEI comes from an optional SimInfoHelper or else the
 * TelephonyManager, and the User-Agent is assembled from Build fields.
 */
package com.iflytek.blc.core;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 平台信息提供接口的实现：供BLC核心查询设备号和User-Agent。
 *
 */
public class PlatformInfoProvider {

	/**
	 * 应用程序上下文。
	 */
	private final Context context;

	/**
	 * SIM卡信息辅助接口，可为null。
	 */
	private SimInfoHelper simInfoHelper;

	public PlatformInfoProvider(Context context) {
		this(context, null);
	}

	public PlatformInfoProvider(Context context, SimInfoHelper simInfoHelper) {
		super();
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.simInfoHelper = simInfoHelper;
	}

	/**
	 * 设置SIM卡信息辅助接口。
	 */
	public void setSimInfoHelper(SimInfoHelper simInfoHelper) {
		this.simInfoHelper = simInfoHelper;
	}

	/**
	 * 获取IMEI设备号：优先取辅助接口的，否则取系统的；无权限时为null。
	 */
	public String getImei() {
		// Once a helper is set, its answer is returned as is, even when it is null; the system is
		// then never asked.
		if (this.simInfoHelper != null) {
			return this.simInfoHelper.getImei(this.context);
		}
		try {
			TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * 获取User-Agent：系统版本、厂商和机型。
	 */
	public String getUserAgent() {
		// The result has the shape Android/<release> (<manufacturer>; <model>) and is built fresh
		// on each call.
		return "Android/" + Build.VERSION.RELEASE + " (" + Build.MANUFACTURER + "; " + Build.MODEL + ")";
	}
}
