/*
 * Holds proxy settings for HTTP clients, as an Apache HttpHost and username/password credentials,
 * and offers a static check for a connected WiFi network. The getters return the private fields as
 * they stand, null until assigned.
 */
package com.iflytek.net;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpHost;
import org.apache.http.auth.UsernamePasswordCredentials;

public final class NetworkProxy {
	private String apnName = null;

	// proxy host
	private HttpHost proxyHost = null;

	// proxy Credentials
	private UsernamePasswordCredentials proxyCredentials = null;

	private boolean connected = false;

	private int networkType = -1;

	// Local configuration information
	private Configuration configuration = new Configuration();

	/**
	 * Determine whether a WiFi network is connected
	 */
	public static boolean isWifiConnected(Context context) {
		// Scans every network, not only the active one, and stops at the first connected WiFi
		// entry; a null or empty list gives false.
		boolean result = false;
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = connManager.getAllNetworkInfo();
		if (netInfo != null && netInfo.length > 0) {
			for (NetworkInfo net : netInfo) {
				if (net.isConnected()
						&& (net.getType() == ConnectivityManager.TYPE_WIFI)) {
					result = true;
					break;
				}
			}
		}
		return result;

	}

	/**
	 * Returns the proxy host
	 * 
	 * @return the proxy host
	 */
	public HttpHost getProxyHost() {
		return proxyHost;
	}

	/**
	 * Returns the proxy credentials
	 */
	public UsernamePasswordCredentials getProxyCredentials() {
		return proxyCredentials;
	}
}
