/*
 * Serializes a rematch request with the device IMEI into a JSON string; it matches ConnectRequest
 * except for the action value.
 */
package com.iflytek.pcconnector.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重新匹配请求
 * {
 *     "action":"rematch",
 *     "imei":"..."
 * } 
 *
 */

public final class RematchRequest {

    private String imei; //!IMEI码

    /**
     * 构造函数
     * @param imei 设备IMEI等
     */
    public RematchRequest(String imei) {
        this.imei = imei;
    }

    /**
     * 生成Json串
     * @return 生成的重新连接Json串
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("action", "rematch");
            jsonObject.put("imei", imei);
        } catch (JSONException e) {
            e.printStackTrace();
            // Callers get null instead of a partial string when building fails.
            return null;
        }
        return jsonObject.toString();
    }
}
