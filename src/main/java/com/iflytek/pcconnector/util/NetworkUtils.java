/*
 * Reports whether the device's active network exists and is available, returning false when the
 * ConnectivityManager has no active network. Each call queries the system again.
 */
package com.iflytek.pcconnector.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接工具类
 */
public final class NetworkUtils {
	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 * @return true 可用 false 不可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean bAvailable = false;
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if (info != null) {
			bAvailable = cManager.getActiveNetworkInfo().isAvailable();
		}
		return bAvailable;
	}
}
