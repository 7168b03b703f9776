package com.iflytek.net;

/**
 * Internet connection mode.
 */
public enum NetworkType {
	/**
	 * Connection modes; the wap variants mean the APN has a proxy, the net ones mean it has none.
	 */
	wifi, cmwap, ctwap, uniwap, cmnet, uninet, ctnet, g3net,g3wap
}
