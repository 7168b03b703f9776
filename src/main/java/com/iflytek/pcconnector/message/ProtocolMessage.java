/*
 * Builds the outer protocol envelope of type, data, version and mode as a JSON object. A null data
 * or version drops that key, and toJson returns null when building fails, so callers must check
 * for null before sending.
 */
package com.iflytek.pcconnector.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议消息，根据不同的type处理不同业务
 * 
 * 数据结构：
 * {
 * 	  "type":0,
 * 	  "version":"...",
 *    "mode":1,
 * 	  "data":{}
 * }
 *
 */
public final class ProtocolMessage {

	private int type;
	private JSONObject data;
	private String version;
	private int mode;
	
	/**
	 * 构造函数
	 * @param type 消息类型
	 * @param data 内容
	 * @param version app的版本号
	 * @param mode 模式
	 */
	public ProtocolMessage(int type, JSONObject data, String version, int mode) {
		this.type = type;
		this.data = data;
		this.version = version;
		this.mode = mode;
	}
	
	/**
	 * 产生Json串
	 * @return Json传输串
	 */
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("type", type);
			jsonObject.put("data", data);
			jsonObject.put("version", version);
			jsonObject.put("mode", mode);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jsonObject;
	}
}
