/*
 * Holds one notice: its title, content, message, type and action ids, start and end time strings,
 * an optional list of validity periods and a map of extra key/value pairs. The full constructor
 * copies the plain fields, fills the extra map from two index-paired arrays, and wraps the
 * validity array as a list only when it has at least one element, so validTimes stays null
 * otherwise.
 */
package com.iflytek.blc.notice;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Notice 通知信息<br>
 */
public class Notice implements Serializable {

	private String title;
	private String content;
	private String msgId;
	private String typeId;
	private String actionId;
	private String startTime;
	private String endTime;
	/**
	 * Null unless set; when filled by the constructor it is a fixed-size list backed by the given
	 * array.
	 */
	private List validTimes;
	/**
	 * Starts as an empty map, but setExtraInfo(Map) can replace it with null, which the array
	 * setter then recreates.
	 */
	private Map extraInfo = new HashMap();

	public Notice() {

	}

	public Notice(String title, String content, String msgId, String typeId,
			String actionId, String startTime, String endTime,
			String[] extraInfoKeys, String[] extraInfoValues,
			ValidTime validTimes[]) {
		this.title = title;
		this.content = content;
		this.msgId = msgId;
		this.typeId = typeId;
		this.actionId = actionId;
		this.startTime = startTime;
		this.endTime = endTime;
		this.setExtraInfo(extraInfoKeys, extraInfoValues);
		if (null != validTimes && validTimes.length > 0) {
			this.validTimes = Arrays.asList(validTimes);
		}
	}

	public String getActionId() {
		return actionId;
	}

	public String getContent() {
		return content;
	}

	public String getEndTime() {
		return endTime;
	}

	public Map getExtraInfo() {
		return extraInfo;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getTitle() {
		return title;
	}

	public String getTypeId() {
		return typeId;
	}

	public List getValidTimes() {
		return validTimes;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setExtraInfo(Map extraInfo) {
		this.extraInfo = extraInfo;
	}

	/**
	 * Keys and values pair by index; if either array is null or empty, or their lengths differ,
	 * the call returns and the old map stays. Otherwise the map is cleared first, so this replaces
	 * rather than merges, and a repeated key keeps its later value, e.g. keys {"a","a"} with
	 * values {"1","2"} give {a=2}.
	 */
	public void setExtraInfo(String[] extraInfoKeys, String[] extraInfoValues) {
		if (null == extraInfoKeys || null == extraInfoValues
				|| extraInfoKeys.length == 0 || extraInfoValues.length == 0
				|| extraInfoKeys.length != extraInfoValues.length) {
			return;
		}
		if (null == this.extraInfo) {
			this.extraInfo = new HashMap();
		}
		this.extraInfo.clear();
		for (int i = 0; i < extraInfoKeys.length; i++) {
			this.extraInfo.put(extraInfoKeys[i], extraInfoValues[i]);
		}
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public void setValidTimes(List validTimes) {
		this.validTimes = validTimes;
	}

	@Override
	public String toString() {
		return "Notice [extraInfo=" + extraInfo + ", title=" + title
				+ ", content=" + content + ", msgId=" + msgId + ", typeId="
				+ typeId + ", actionId=" + actionId + ", startTime="
				+ startTime + ", endTime=" + endTime + ", validTimes="
				+ validTimes + "]";
	}

}
