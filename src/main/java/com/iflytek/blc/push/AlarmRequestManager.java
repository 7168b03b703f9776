/*
 * Schedules or cancels a single wake-up alarm that broadcasts the package's request action back to
 * this app.
 */
package com.iflytek.blc.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 闹钟操作的辅助类：到时发出本应用的推送请求广播。
 */
public class AlarmRequestManager {

	private PendingIntent requestIntent(Context context) {
		Intent intent = new Intent(PushMsg.getRequestAction(context));
		// With the same action, package and request code 0, every call yields an equal
		// PendingIntent, so set replaces the earlier alarm and cancel finds it.
		intent.setPackage(context.getPackageName());
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * 设置下一次请求的闹钟，替换之前的闹钟。
	 */
	public void setNextAlarm(Context context, long timeMillis) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP takes wall-clock milliseconds and wakes the device.
		alarmManager.set(AlarmManager.RTC_WAKEUP, timeMillis, requestIntent(context));
	}

	/**
	 * 取消下一次请求的闹钟。
	 */
	public void cancelNextAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(requestIntent(context));
	}
}
