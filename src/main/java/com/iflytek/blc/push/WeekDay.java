/*
 * Because the ordinals match, values()[calendar.get(Calendar.DAY_OF_WEEK)] maps a calendar day
 * straight to its constant.
 */
package com.iflytek.blc.push;

/**
 * 星期；序号与Calendar.DAY_OF_WEEK一致（SUNDAY为1），序号0不对应任何一天。
 */
public enum WeekDay {
	NONE, SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY
}
