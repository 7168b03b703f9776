/*
 * Immutable once built: both times are kept as the strings given, neither parsed nor checked for
 * order, and are exposed only through getters and toString.
 */
package com.iflytek.blc.notice;

import java.io.Serializable;

/**
 * 通知的一段有效展示时间。
 *
 */
public class ValidTime implements Serializable {

	private String startTime;
	private String endTime;

	public ValidTime(String startTime, String endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	@Override
	public String toString() {
		return "ValidTime [startTime=" + startTime + ", endTime=" + endTime + "]";
	}
}
