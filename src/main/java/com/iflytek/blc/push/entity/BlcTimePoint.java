/*
 * Reduces a millisecond time to its hour and minute in the default time zone, dropping the date,
 * seconds and milliseconds, so that ordering, equality and hashing all rest on the minute of the
 * day (0 to 1439).
 */
package com.iflytek.blc.push.entity;

import java.util.Calendar;

/**
 * 一天中的时间点（时、分，默认时区）。
 */
public class BlcTimePoint implements Comparable<BlcTimePoint> {

	private final int hour;
	private final int minute;

	/**
	 * 取毫秒时间在一天中的时、分。
	 */
	public BlcTimePoint(long timeMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		this.hour = calendar.get(Calendar.HOUR_OF_DAY);
		this.minute = calendar.get(Calendar.MINUTE);
	}

	/**
	 * For 09:30 this gives 9 * 60 + 30 = 570; compareTo, equals and hashCode all use it, so they
	 * stay consistent with each other.
	 */
	private int minuteOfDay() {
		return hour * 60 + minute;
	}

	/**
	 * @return 两时间点相差的分钟数，本时间点较晚时为正
	 */
	@Override
	public int compareTo(BlcTimePoint other) {
		// Cannot overflow because both values lie in 0..1439; for example 10:00 against 09:30
		// gives 600 - 570 = 30.
		return minuteOfDay() - other.minuteOfDay();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BlcTimePoint && ((BlcTimePoint) o).minuteOfDay() == minuteOfDay();
	}

	@Override
	public int hashCode() {
		return minuteOfDay();
	}

	@Override
	public String toString() {
		return String.format("%02d:%02d", hour, minute);
	}
}
