/*
 * Classes a SIM is sorted into; NULL means an empty network code, UNKNOWN anything unmatched.
 */
package com.iflytek.net;

public enum Carrier {
	NULL, CHINA_MOBILE, CHINA_UNICOM,CHINA_TELECOM,UNKNOWN;
}
