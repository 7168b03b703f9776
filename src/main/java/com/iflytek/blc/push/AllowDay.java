/*
 * Pairs a WeekDay with time ranges and tests whether a moment falls inside one of them;
 * isInAllowedTime ignores day, so the caller must pick the AllowDay for the calendar's weekday.
 */
package com.iflytek.blc.push;

import com.iflytek.blc.push.entity.BlcTimePoint;
import com.iflytek.blc.push.entity.BlcTimeRange;

import java.util.Calendar;
import java.util.List;

/**
 * 某一天中允许推送的时间段。
 */
public class AllowDay {

	private WeekDay day;

	/**
	 * BlcTimeRange列表，null或空列表表示全天允许
	 */
	private List timeRanges;

	public AllowDay(WeekDay day, List timeRanges) {
		this.day = day;
		this.timeRanges = timeRanges;
	}

	public WeekDay getDay() {
		return day;
	}

	/**
	 * 日历时间是否落在某个允许时间段内（含两端）。
	 */
	public boolean isInAllowedTime(Calendar calendar) {
		if (timeRanges == null || timeRanges.isEmpty()) {
			return true;
		}
		BlcTimePoint now = new BlcTimePoint(calendar.getTimeInMillis());
		for (Object o : timeRanges) {
			BlcTimeRange range = (BlcTimeRange) o;
			// Both bounds count: a moment equal to a range's start or end point is allowed.
			if (now.compareTo(range.getStartPoint()) >= 0 && now.compareTo(range.getEndPoint()) <= 0) {
				return true;
			}
		}
		return false;
	}
}
