/*
 * Holds one APN entry as strings plus a numeric id. ApnManager fills it from the preferred-APN
 * row, or from the active network when that read is refused, and reads back the apn and proxy to
 * classify the connection. Every field starts null, so a column missing from the row stays null.
 */
package com.iflytek.net;

public final class ApnInfo {
	private String name = null;
	private String apn = null;
	/**
	 * Stays -1 unless the source row had an _id column.
	 */
	private int id = -1;
	private String proxy = null;
	private String port = null;
	private String user = null;
	private String password = null;
	private String type = null;
	private String mcc = null;
	private String mnc = null;
	private String mmsProxy = null;
	private String mmsPort = null;

	public final String getApn() {
		return apn;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setApn(String apn) {
		this.apn = apn;
	}

	public final void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public final void setPort(String port) {
		this.port = port;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final void setUser(String user) {
		this.user = user;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	public final String getProxy() {
		return proxy;
	}

	public final void setMcc(String mcc) {
		this.mcc = mcc;
	}

	public final void setMnc(String mnc) {
		this.mnc = mnc;
	}

	public final String getMmsProxy() {
		return mmsProxy;
	}

	public final void setMmsProxy(String mmsProxy) {
		this.mmsProxy = mmsProxy;
	}

	public final void setMmsPort(String mmsPort) {
		this.mmsPort = mmsPort;
	}
}
