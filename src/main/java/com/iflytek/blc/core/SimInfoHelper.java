package com.iflytek.blc.core;

import android.content.Context;

/**
 * SIM卡信息辅助接口：由应用实现，为BLC提供设备号（如双卡手机上系统接口取不到时）。
 *
 */
public interface SimInfoHelper {
	/**
	 * 获取IMEI设备号。
	 *
	 * @param context
	 * @return IMEI，取不到时为null
	 */
	public String getImei(Context context);
}
