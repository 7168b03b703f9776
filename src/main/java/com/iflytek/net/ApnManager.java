/*
 * Classifies the mobile connection into a NetworkType. The constructor fixes a Carrier from the
 * SIM's country and network codes. Each getNetworkType call then reads the preferred APN from the
 * telephony carriers provider, or, if that read is refused, rebuilds an ApnInfo from the active
 * network and default proxy. It then maps the carrier to a switch case through a lazily built
 * table and picks the proxied or direct variant by whether the APN has a proxy. Nothing is cached,
 * so every call queries again.
 */
package com.iflytek.net;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.iflytek.util.log.DebugLog;

public final class ApnManager {
	// carrier -> switch case number, built lazily
	private static int[] ordinalMap;
	private static final Uri carriersUri = Uri.parse("content://telephony/carriers");
	private static final Uri preferApnUri = Uri
			.parse("content://telephony/carriers/preferapn");
	/**
	 * Fixed in the constructor and never changed, so an instance always classifies by the SIM it
	 * was built with.
	 */
	private Carrier carrier;
	private Context context = null;
	private String mcc;
	private String mnc;
	private String operatorName;

	/**
	 * 创建一个新的实例ApnManager
	 */
	public ApnManager(Context paramContext, SimInfo simInfo) {
		context = paramContext;
		String str = simInfo.getMcc();
		// Only this one country code is classified further; a null or different code gives
		// UNKNOWN. Within it, an empty network code gives NULL, each listed code picks one carrier
		// ("05" picks the same constant as "03"), and any other code gives UNKNOWN.
		if ((str != null) && str.equals("460")) {
			str = simInfo.getMnc();
			if (TextUtils.isEmpty(str))
				this.carrier = Carrier.NULL;
			else if ((str.equals("00")) || (str.equals("02"))
					|| (str.equals("07")))
				this.carrier = Carrier.CHINA_MOBILE;
			else if (str.equals("01"))
				this.carrier = Carrier.CHINA_UNICOM;
			else if ((str.equals("03")) || (str.equals("05")))
				this.carrier = Carrier.CHINA_TELECOM;
			else
				this.carrier = Carrier.UNKNOWN;
		} else
			this.carrier = Carrier.UNKNOWN;
		this.mcc = simInfo.getMcc();
		this.mnc = simInfo.getMnc();
		this.operatorName = simInfo.getOperatorName();
	}

	/**
	 * Any non-empty proxy string counts, so a null ApnInfo and a row with an empty proxy column
	 * both give false.
	 */
	private static boolean hasProxy(ApnInfo apninfo) {
		boolean hasProxy = false;
		if (apninfo != null) {
			String proxy = apninfo.getProxy();
			if (!TextUtils.isEmpty(proxy))
				hasProxy = true;
		}
		return hasProxy;
	}

	/**
	 * Case-insensitive substring test, so "3GWAP" and "3gnet" match while "uninet" does not; a
	 * null ApnInfo or apn gives false.
	 */
	private static boolean is3g(ApnInfo apninfo) {
		boolean is3g = false;
		if (apninfo != null) {
			String apn = apninfo.getApn();
			if ((apn == null) || (!apn.toLowerCase().contains("3g")))
				is3g = false;
			else
				is3g = true;
		}
		return is3g;
	}

	/**
	 * ApnObject to query the default values.
	 * 
	 * @return
	 *          return ApnInfo
	 */
	private ApnInfo queryDefaultApn() 
	{
		ApnInfo apninfo = null;
		try 
		{
			// Only the first row of the preferred-APN query is used; a column the provider lacks
			// gives index -1 and leaves that field at its default.
			Cursor cursor = context.getContentResolver().query(preferApnUri,
					null, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) 
				{
					cursor.moveToFirst();
					int iId = cursor.getColumnIndex("_id");
					int iName = cursor.getColumnIndex("name");
					int iApn = cursor.getColumnIndex("apn");
					int iproxy = cursor.getColumnIndex("proxy");
					int iPort = cursor.getColumnIndex("port");
					int iUser = cursor.getColumnIndex("user");
					int iPassword = cursor.getColumnIndex("password");
					int iMcc = cursor.getColumnIndex("mcc");
					int iMnc = cursor.getColumnIndex("mnc");
					int iMmsproxy = cursor.getColumnIndex("mmsproxy");
					int iMmsport = cursor.getColumnIndex("mmsport");
					// The ApnInfo is created only when the cursor has at least one row, so an
					// empty result returns null.
					apninfo = new ApnInfo();
					if (iId != -1) 
					{
						short id = cursor.getShort(iId);
						apninfo.setId(id);
					}
					if (iName != -1) 
					{
						String val = cursor.getString(iName);
						apninfo.setName(val);
					}
					if (iApn != -1) 
					{
						String val = cursor.getString(iApn);
						apninfo.setApn(val);
					}
					if (iproxy != -1) 
					{
						String val = cursor.getString(iproxy);
						apninfo.setProxy(val);
					}
					if (iPort != -1) 
					{
						String val = cursor.getString(iPort);
						apninfo.setPort(val);
					}
					if (iUser != -1) 
					{
						String val = cursor.getString(iUser);
						apninfo.setUser(val);
					}
					if (iPassword != -1) 
					{
						String val = cursor.getString(iPassword);
						apninfo.setPassword(val);
					}
					if (iMcc != -1) 
					{
						String val = cursor.getString(iMcc);
						apninfo.setMcc(val);
					}
					if (iMnc != -1) 
					{
						String val = cursor.getString(iMnc);
						apninfo.setMnc(val);
					}

					if (iMmsproxy != -1) 
					{
						String val = cursor.getString(iMmsproxy);
						apninfo.setMmsProxy(val);
					}
					if (iMmsport != -1) 
					{
						String val = cursor.getString(iMmsport);
						apninfo.setMmsPort(val);
					}
				}
				cursor.close();
			}
		} 
		catch (SecurityException e) 
		{
			if (DebugLog.isDebugMode())
			{
				e.printStackTrace();
			}
			// When the provider read is refused, the APN is rebuilt from the active network
			// instead; with no active network the result is null.
			ConnectivityManager connectivitymanager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
			apninfo = null;
			if (networkinfo == null) 
			{
				DebugLog.log("ApnManager", "getDefaultAPN | network info is null");
			} 
			else 
			{
				apninfo = new ApnInfo();
				if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI)
				{
					// WiFi is marked by storing the wifi constant's name as the apn, which isWifi
					// later compares against.
					apninfo.setApn(NetworkType.wifi.toString());
				} 
				else 
				{
					String proxyAddress = null;
					int nProxyPort = -1;
					// For mobile networks the extra-info string stands in as the APN name, and the
					// host and port come from the system default proxy, where getDefaultPort gives
					// -1, stored as "-1", when none is set.
					String extraInfo = networkinfo.getExtraInfo();
					apninfo.setApn(extraInfo);
					proxyAddress = android.net.Proxy.getDefaultHost();
					nProxyPort = android.net.Proxy.getDefaultPort();
					apninfo.setProxy(proxyAddress);
					apninfo.setPort(Integer.toString(nProxyPort));
					String apn = apninfo.getApn();
					String proxy = android.net.Proxy.getDefaultHost();
					// Compared case-insensitively against eight known names; a null apn counts as
					// unknown.
					boolean unknownApn = (apn == null) || !("3gwap".equals(apn.toLowerCase()) || "3gnet".equals(apn.toLowerCase())
							|| "uniwap".equals(apn.toLowerCase())
							|| "uninet".equals(apn.toLowerCase())
							|| "cmwap".equals(apn.toLowerCase())
							|| "cmnet".equals(apn.toLowerCase())
							|| "ctwap".equals(apn.toLowerCase()) || "ctnet"
								.equals(apn.toLowerCase()));
					// a known apn name is kept as it is; otherwise guess it from the carrier and proxy
					if (unknownApn) {
						// With the case-2 carrier, a default proxy host gives cmwap and none gives
						// cmnet; cases 3 and 4 follow the same pattern with their own names.
						switch (getCarrierOrdinalMap()[carrier.ordinal()]) {
						case 2:
							if (proxy == null)
								apninfo.setApn(NetworkType.cmnet.toString());
							else
								apninfo.setApn(NetworkType.cmwap.toString());
							break;

						case 3:
							if (proxy == null)
								apninfo.setApn(NetworkType.uninet.toString());
							else
								apninfo.setApn(NetworkType.uniwap.toString());
							break;

						case 4:
							if (proxy == null)
								apninfo.setApn(NetworkType.ctnet.toString());
							else
								apninfo.setApn(NetworkType.ctwap.toString());
							break;

						case 5:
						default:
							// For UNKNOWN, NULL or an unfilled slot, only this one proxy host, in
							// either written form, sets ctwap; any other host leaves the
							// extra-info apn unchanged.
							if (proxy != null
									&& ("10.0.0.200".equals(proxy) || "010.000.000.200"
											.equals(proxy)))
								apninfo.setApn(NetworkType.ctwap.toString());
							break;
						}
					}
				}
			}
		}
		// Null when the cursor was null or empty, or when the fallback found no active network.
		return apninfo;
	}

	/**
	 * True for the marker stored by the fallback path, or for a provider row whose apn is
	 * literally that same name.
	 */
	private static boolean isWifi(ApnInfo paramapninfo) {
		boolean bool;
		if ((paramapninfo != null)
				&& (NetworkType.wifi.toString().equals(paramapninfo.getApn())))
			bool = true;
		else
			bool = false;
		return bool;
	}

	/**
	 * Builds the table once on first use and keeps it in the static field. Each entry is set in
	 * its own try, so a missing constant leaves only its slot at 0, which the switches send to
	 * their default branch.
	 */
	private static int[] getCarrierOrdinalMap() {
		int[] map = ApnManager.ordinalMap;
		if ( map == null )
		{
			map = new int[Carrier.values().length];
			try
			{
				map[Carrier.CHINA_MOBILE.ordinal()] = 2;
			} 
			catch (NoSuchFieldError nofielderror1) {
			}
			try {
				map[Carrier.CHINA_TELECOM.ordinal()] = 4;
			} catch (NoSuchFieldError nofielderror2) {
			}
			try {
				map[Carrier.CHINA_UNICOM.ordinal()] = 3;
			} catch (NoSuchFieldError nofielderror3) {
			}
			try {
				map[Carrier.NULL.ordinal()] = 1;
			} catch (NoSuchFieldError nofielderror4) {
			}
			try {
				map[Carrier.UNKNOWN.ordinal()] = 5;
			} catch (NoSuchFieldError nofielderror5) {
			}
			ApnManager.ordinalMap = map;
		}
		return map;
	}

	/**
	 * return the network connection type.the first from default.
	 * 
	 * @see NetworkType
	 * @return the network connection type
	 */
	public NetworkType getNetworkType() 
	{
		boolean hasProxy = false;
		ApnInfo apninfo = null;
		NetworkType type = NetworkType.cmnet;
		apninfo = queryDefaultApn();
		// Case 1, an empty network code, reports wifi without looking at the APN. Example: with
		// the case-3 carrier, a preferred APN with a non-empty proxy gives uniwap and an empty one
		// gives uninet. UNKNOWN reports wifi only for the wifi marker, otherwise cmnet.
		switch (getCarrierOrdinalMap()[carrier.ordinal()]) {
		case 1:
			type = NetworkType.wifi;
			break;

		case 2:
			hasProxy = hasProxy(apninfo);
			if (hasProxy)
				type = NetworkType.cmwap;
			else
				type = NetworkType.cmnet;
			break;

		case 3:
			hasProxy = hasProxy(apninfo);
			if (hasProxy)
				type = NetworkType.uniwap;
			else
				type = NetworkType.uninet;
			break;

		case 4:
			hasProxy = hasProxy(apninfo);
			if (hasProxy)
				type = NetworkType.ctwap;
			else
				type = NetworkType.ctnet;
			break;

		case 5:
		default:
			if (isWifi(apninfo))
				type = NetworkType.wifi;
			else
				type = NetworkType.cmnet;
			break;
		}
		return type;
	}

	/**
	 * return network 3g type
	 */
	public NetworkType getNetworkType3g() {
		boolean hasProxy = false;
		ApnInfo apninfo = null;
		NetworkType type = NetworkType.g3net;
		apninfo = queryDefaultApn();
		// Differs from getNetworkType only in case 3 and the default. Case 3 splits further by
		// is3g: apn "3gwap" with a proxy gives g3wap, and "3gnet" without one gives g3net, while
		// other names fall back to uniwap or uninet. The default ends in g3net instead of cmnet.
		switch (getCarrierOrdinalMap()[carrier.ordinal()]) {
		case 1:
			type = NetworkType.wifi;
			break;

		case 2:
			hasProxy = hasProxy(apninfo);
			if (hasProxy)
				type = NetworkType.cmwap;
			else
				type = NetworkType.cmnet;
			break;

		case 3:
			hasProxy = hasProxy(apninfo);
			if (hasProxy)
			{
				if (is3g(apninfo))
					type = NetworkType.g3wap;
				else
					type = NetworkType.uniwap;
			} 
			else if (is3g(apninfo))
				type = NetworkType.g3net;
			else
				type = NetworkType.uninet;
			break;
		case 4:
			hasProxy = hasProxy(apninfo);
			if (hasProxy)
				type = NetworkType.ctwap;
			else
				type = NetworkType.ctnet;
			break;

		case 5:
		default:
			if (isWifi(apninfo))
				type = NetworkType.wifi;
			else
				type = NetworkType.g3net;
			break;
		}
		return type;
	}
}
