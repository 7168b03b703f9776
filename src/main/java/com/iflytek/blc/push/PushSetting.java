/*
 * Eagerly created singleton whose instance methods all synchronize on it, so setContext and every
 * read or write see one consistent preferences reference.
 */
package com.iflytek.blc.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推送设置的持久化（SharedPreferences）；setContext之前读取得默认值，写入被忽略。
 */
public final class PushSetting {

	private static final String PREFS_NAME = "com.iflytek.blc.push";

	private static PushSetting instance = new PushSetting();

	private SharedPreferences preferences;

	private PushSetting() {
	}

	public static PushSetting getInstance() {
		return instance;
	}

	public synchronized void setContext(Context context) {
		// Calling setContext again simply rebinds to the same named preferences file.
		this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return 保存的值，未保存时为0
	 */
	public synchronized long getLongSetting(String key) {
		return preferences == null ? 0 : preferences.getLong(key, 0);
	}

	/**
	 * @return 保存的值，未保存时为-1
	 */
	public synchronized int getIntSettings(String key) {
		// A stored -1 cannot be told apart from a missing key.
		return preferences == null ? -1 : preferences.getInt(key, -1);
	}

	public synchronized void setSetting(String key, long value) {
		if (preferences != null) {
			// commit writes to disk synchronously, so the caller blocks until the value is stored.
			preferences.edit().putLong(key, value).commit();
		}
	}

	public synchronized void setSetting(String key, int value) {
		if (preferences != null) {
			preferences.edit().putInt(key, value).commit();
		}
	}
}
