/*
 * Collects the phone's IMEI, IMSI and user-installed apps when constructed. toJson serializes them
 * into one object whose apps array holds one colon-separated string per app.
 */
package com.iflytek.pcconnector.message;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.iflytek.pcconnector.util.InstalledAppScanner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机设备信息
 * 
 * 包含imei、imsi以及已安装的app列表
 * 
 */

public final class DeviceInfo {

    private String imei;
    private String imsi;
    // 手机里面已安装的app列表
    private ArrayList apps;

    /**
     * 初始化DeviceInfo
     * @param context 上下文参数
     */
    public DeviceInfo(Context context) {
        TelephonyManager telephonyManager = null;
        if (context != null) {
            telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
        }
        String imeis = null;
        if (telephonyManager != null) {
            // getDeviceId requires the phone-state permission.
            imeis = telephonyManager.getDeviceId();
        }
        this.imei = imeis;

        // A null context, a missing telephony service or a null id each leave an empty string
        // rather than null.
        if (imei == null) {
            imei = "";
        }

        String imsis = null;
        // The service is looked up a second time here, and the IMSI gets the same empty-string
        // fallback as the IMEI.
        if (context != null) {
            TelephonyManager telManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telManager != null) {
                imsis = telManager.getSubscriberId();
            }
        }
        this.imsi = imsis;
        if (imsi == null) {
            imsi = "";
        }

        apps = InstalledAppScanner.getUserApps(context);
    }

    /**
     * 转换成Json字符串
     * @return 设备的Json串
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("imei", imei);
            jsonObject.put("imsi", imsi);// 手机sim卡
            // 应用安装信息
            JSONArray jsonArray = new JSONArray();
            // apps is a raw list and each element is cast to AppInfo here, so a list holding any
            // other type fails with ClassCastException.
            for (AppInfo app : (ArrayList<AppInfo>) apps) {
                StringBuilder value = new StringBuilder();
                // Each entry has the form packageName:appName:versionName:versionCode; a colon
                // inside a name is not escaped.
                value.append(app.getPackageName()).append(":")
                        .append(app.getAppName()).append(":")
                        .append(app.getVersionName()).append(":")
                        .append(app.getVersionCode());
                jsonArray.put(value.toString());
            }
            jsonObject.put("apps", jsonArray);

        } catch (JSONException e) {
            // On JSONException the partly filled object is still returned, not null.
            e.printStackTrace();
        }

        return jsonObject;
    }
}
