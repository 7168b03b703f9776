/*
 * Parses a server reply into action, version, mode, language and ignore_period, using defaults for
 * missing keys. If the content is not valid JSON, the field initializers remain, so version stays
 * null instead of the 2.0 used when only the key is missing.
 */
package com.iflytek.pcconnector.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器回复
 * 包含字段：action, version, mode, language, ignore_period
 */

public final class ServerReply {

    private int action = 0;
    //协议版本号
    private String version;
    //模式
    private int mode = 0;
    //语言
    private int language = 1;
    //忽略时间
    private int ignorePeriod = 0;

    /**
     * 消息构造函数
     * @param content 文本消息
     */
    public ServerReply(String content) {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(content);
            action = jsonObj.optInt("action", 0);
            version = jsonObj.optString("version", "2.0");
            mode = jsonObj.optInt("mode", 0);
            // A missing language key gives 1, which matches the field's initial value.
            language = jsonObj.optInt("language", 1);
            ignorePeriod = jsonObj.optInt("ignore_period", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getAction() {
        return action;
    }

    public String getVersion() {
        return version;
    }

    public int getLanguage() {
        return language;
    }

    public int getIgnorePeriod() {
        return ignorePeriod;
    }
}
