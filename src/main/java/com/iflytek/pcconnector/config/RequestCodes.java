/*
 * Request codes (0 and 1) and result codes (2 to 5) for activity calls; no two values overlap.
 */
package com.iflytek.pcconnector.config;

public class RequestCodes {

	public static final int REQUEST_SCAN = 0;
	public static final int REQUEST_CONNECTED = 1;

	public static final int RESULT_EXIT = 2;
	public static final int RESULT_UNMATCH = 3;
	public static final int RESULT_DISCONNECTED = 4;
	public static final int RESULT_CAMERA_FAIL = 5;
}
