/*
 * Holds a data digest with its coding name and length, and serializes the three fields into a JSON
 * object. toJson returns null if building fails, and a null data or coding leaves that key out.
 */
package com.iflytek.pcconnector.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据摘要
 * {
 *  "data":"...",
 *  "coding":"...",
 *  "length":0
 * }
 *
 */
public final class EncodedData {

	//数据摘要
	private String data;
	//编码算法
	private String coding;
	//长度
	private int length;
	
	
	/**
	 * EncodedData构造函数
	 * @param data 数据摘要
	 * @param coding 编码算法
	 * @param length 长度
	 */
	public EncodedData(String data, String coding, int length) {

		this.data = data;
		this.coding = coding;
		this.length = length;
	}
	

	/**
	 * 将数据转换为Json
	 * @return 字符串
	 */
	public JSONObject toJson() {

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("data", data);
			jsonObject.put("coding", coding);
			jsonObject.put("length", length);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jsonObject;
	}
}
