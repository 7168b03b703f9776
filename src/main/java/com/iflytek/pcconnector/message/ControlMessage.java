/*
 * Wraps a control code and an optional extra object into JSON. The extra key is left out when
 * extra is null, and toJson returns null if building the JSON fails.
 */
package com.iflytek.pcconnector.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制消息
 */
public final class ControlMessage {
	//!控制码
	private int control;
	//!添加的字段
	private JSONObject extra;
	
	/**
	 * 控制命令
	 * @param control 控制码
	 * @param extra 扩展字段
	 */
	public ControlMessage(int control, JSONObject extra) {
		this.control = control;
		this.extra = extra;
	}
	
	/**
	 * 转换为Json数据
	 * @return 返回data内容
	 */
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("control", control);
			if (extra != null) {
				jsonObject.put("extra", extra);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jsonObject;
	}
}
