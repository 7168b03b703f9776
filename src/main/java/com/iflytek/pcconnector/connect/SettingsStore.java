/*
 * Wraps one private SharedPreferences file named SETTINGS that holds app flags, strings and the
 * recognition language. getInstance must run once before any static accessor, because the static
 * preferences field is only assigned in the constructor. Every write uses commit, so it runs
 * synchronously and the boolean results report success. Most keys come from PreferenceKeys, which
 * appends the phone version, so values saved under another phone version are not read back.
 */
package com.iflytek.pcconnector.connect;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.pcconnector.config.PreferenceKeys;

/**
 * 简单存储，用于存储应用程序的配置信息
 */
public final class SettingsStore {
    
    private static SettingsStore instance = null;
    /**
     * Static and set by the constructor; it stays null until the first getInstance call, so
     * accessor calls made before that throw NullPointerException.
     */
    private static SharedPreferences preferences;

    private SettingsStore(Context context) {
        preferences = context.getSharedPreferences("SETTINGS",
                Context.MODE_PRIVATE);
    }
    
    /**
     * 根据context获取SettingsStore 实例
     * @param context 上下文
     * @return SettingsStore实例
     */
    public static synchronized SettingsStore getInstance(Context context) {
        // Only the first call's context is used; contexts passed later are ignored.
        if (instance == null) {
            instance = new SettingsStore(context);
        }
        return instance;
    }

    private static boolean setBooleanTrue(String key) {
        return preferences.edit().putBoolean(key, true).commit();
    }

    private static boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }
    
    private static String getString(String key) {
        return preferences.getString(key, null);
    }
    
    private static boolean putString(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }
    
    public static boolean setRecogLanguage(int type) {
        return preferences.edit().putInt("recogLanguage", type).commit();
    }
    
    public static int getRecogLanguage() {
        int type = preferences.getInt("recogLanguage", 0);
        // A missing key yields 0, and a stored negative value is clamped to 0.
        return type < 0 ? 0 : type;
    }
    
    private static void removeKey(String key) {
        preferences.edit().remove(key).commit();
    }
    
    public static boolean setBlcUid(String value) {
        // Null is rejected without writing, so any previously stored id is kept.
        if (value == null) {
            return false;
        }
        return putString("BLC_UID", value);
    }
    
    /**
     * Returns null when no id has been saved.
     */
    public static String getBlcUid() {
        return getString("BLC_UID");
    }
    
    public static boolean setBlcSid(String value) {
        if (value == null) {
            return false;
        }
        return putString("BLC_SID", value);
    }
    
    public static String getBlcSid() {
        return getString("BLC_SID");
    }
    
    public static boolean setSendStatisticFlag() {
        return setBooleanTrue(PreferenceKeys.isSendStatisticInfo);
    }
    
    public static boolean isSendStatisticInfo() {
        return getBoolean(PreferenceKeys.isSendStatisticInfo);
    }
    
    /***
     * 是否第一次启动
     * @return true ：第一次启动，false：非第一次启动
     */
    public static boolean isFirstStart() {
        // The flag is inverted: with the key absent, getBoolean defaults to false, so a fresh
        // install reports a first start.
        return !getBoolean(PreferenceKeys.isNotFirstStart);
    }
    
    public static void setNotFirstStartFlag() {
        setBooleanTrue(PreferenceKeys.isNotFirstStart);
    }
    
    /**
     * 是否显示升级提示
     * @return false：显示升级提示，true：不显示升级提示
     */
    public static boolean isNotHint() {
        return getBoolean(PreferenceKeys.isNotHint);
    }
    
    public static void setNotHintFlag() {
        setBooleanTrue(PreferenceKeys.isNotHint);
    }
    
    public static void clearNotHintFlag() {
        // Removing the key gives the same read result as storing false, since getBoolean defaults
        // to false.
        removeKey(PreferenceKeys.isNotHint);
    }
    
    /**
     * 获取话筒名称
     * @return 话筒名称
     */
    public static String getMicName() {
        return getString(PreferenceKeys.micName);
    }
    
    /**
     * 设置话筒名称
     * @param name 话筒名称
     */
    public static void setMicName(String name) {
        putString(PreferenceKeys.micName, name);
    }
    
    /**
     * 设置已匹配的PC信息
     * @param pcInfo PC信息
     */
    public static void setMatchedPcInfo(String pcInfo) {
        putString(PreferenceKeys.matchedPcInfo, pcInfo);
    }
    
    public static void setMatchedUsbPcInfo(String pcInfo) {
        putString(PreferenceKeys.matchedUsbPcInfo, pcInfo);
    }
    
    public static String getMatchedPcInfo() {
        return getString(PreferenceKeys.matchedPcInfo);
    }
    
    public static String getMatchedUsbPcInfo() {
        return getString(PreferenceKeys.matchedUsbPcInfo);
    }
    
    public static void clearMatchedPcInfo() {
        removeKey(PreferenceKeys.matchedPcInfo);
    }
    
    public static void clearMatchedUsbPcInfo() {
        removeKey(PreferenceKeys.matchedUsbPcInfo);
    }

    /**
     * Unlike the other keys, this one has no phone-version suffix, so the check code is read back
     * across version changes.
     */
    private static String matchedPcCheckCode = "matchedPcCheckCode";
    
    public static void setMatchedPcCheckCode(String checkCode) {
    	putString(matchedPcCheckCode, checkCode);
    }
    
    public static String getMatchedPcCheckCode() {
    	return getString(matchedPcCheckCode);
    }
    
}
