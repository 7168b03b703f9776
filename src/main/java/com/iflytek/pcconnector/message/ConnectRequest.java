/*
 * Serializes a connect request carrying the device IMEI into a JSON string. toJson returns null
 * when building the object throws JSONException, so callers must handle a null result.
 */
package com.iflytek.pcconnector.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接请求
 * 
 * {
 *     "action":"connect",
 *     "imei":"..."
 * } 
 *
 */

public final class ConnectRequest {

    private String imei; //!IMEI码

    /**
     * 初始化IMEI
     * @param imei 设备IMEI串
     */
    public ConnectRequest(String imei) {
        this.imei = imei;
    }

    /**
     * 生成字符串的Json
     * @return 转换为Json的字符串
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("action", "connect");
            // Under org.json rules, a null imei removes the key, so the field is left out.
            jsonObject.put("imei", imei);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject.toString();
    }
}
