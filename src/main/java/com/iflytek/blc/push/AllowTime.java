/*
 * Decides whether a moment falls inside a weekly push window. The list constructor indexes
 * AllowDay entries by their day. isInAllowedTime finds the entry for the calendar's day of week
 * and hands the time check to it. Having no configuration means pushing is allowed.
 */
package com.iflytek.blc.push;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 允许推送时间
 */
public class AllowTime {
	/**
	 * key为WeekDay，value为AllowDay对象
	 */
	private Map allowDays;

	/**
	 * 无参构造函数,其目的完成bean的实例化
	 */
	public AllowTime() {

	}

	/**
	 * 构造函数
	 * 
	 * @param allowDays
	 *            允许推送日期
	 */
	public AllowTime(List allowDays) {
		// A null list leaves allowDays null, which means no restriction; if two entries share a
		// day, the later one replaces the earlier.
		if (allowDays != null) {
			this.allowDays = new HashMap();
			for (Iterator iterator = allowDays.iterator(); iterator.hasNext();) {
				AllowDay allowDay = (AllowDay) iterator.next();
				this.allowDays.put(allowDay.getDay(), allowDay);
			}
		}
	}

	/**
	 * 是否在允许时间内
	 * 
	 * @return true为允许推送，false为不允许推送
	 */
	public boolean isInAllowedTime() {
		return isInAllowedTime(Calendar.getInstance());
	}

	/**
	 * 是否在允许时间内
	 * 
	 * @param calendar
	 *            日历对象
	 * @return true为允许推送，false为不允许推送
	 */
	public boolean isInAllowedTime(Calendar calendar) {
		// The empty-configuration check comes first, so a null calendar still returns true when
		// nothing is configured.
		if (allowDays == null || allowDays.isEmpty()) {
			return true;
		}
		if (calendar == null) {
			return false;
		}
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		WeekDay today = WeekDay.values()[day];
		// A weekday with no entry denies pushing.
		AllowDay allowDay = (AllowDay) allowDays.get(today);
		// 当allowDay不为空时，判断当前时间是否在允许范围内
		return allowDay == null ? false : allowDay.isInAllowedTime(calendar);
	}
}
