/*
 * Parses a reply's can_connect field; only the value 1 counts as connectable.
 */
package com.iflytek.pcconnector.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接响应消息
 * 
 * 是否可以连接 can_connect:0(1) 1:可以连接，0:不可以连接
 * 
 */
public final class ConnectResponse {

    /**
     * Stays -1 when the content is not valid JSON, and a missing key gives 0; in both cases
     * isConnectable is false.
     */
    private int canConnect = -1;

    /**
     * 初始化参数
     * @param content 内容
     */
    public ConnectResponse(String content) {

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(content);

            canConnect = jsonObject.optInt("can_connect", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     *
     * @return 是否可以连接
     */
    public boolean isConnectable() {
        return canConnect == 1;
    }

}
