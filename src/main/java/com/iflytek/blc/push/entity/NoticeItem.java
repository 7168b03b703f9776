/*
 * Combines the base notice columns with the client-state columns so that one object can carry a
 * joined row, and builds a new item from a server Notice. The client-state fields use the same
 * column names and the same nonzero-means-set reading as ClientNotice.
 */
package com.iflytek.blc.push.entity;

import com.iflytek.blc.notice.Notice;
import com.iflytek.blc.notice.ValidTime;
import com.iflytek.blc.orm.annotation.Column;
import com.iflytek.blc.util.DateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 一条通知及其在本客户端的状态（t_basenotice与t_clientnotice按msgId连接的一行）。
 */
public class NoticeItem extends BaseNotice {

	/**
	 * 新通知的提示框次数
	 */
	public static final int DEFAULT_DISPLAY_COUNT = 1;

	@Column(name = "readFlag")
	private int readFlag;

	@Column(name = "closeFlag")
	private int closeFlag;

	/**
	 * The initializer applies to both constructors, so an item built from a Notice starts with one
	 * prompt.
	 */
	@Column(name = "displayCount")
	private int displayCount = DEFAULT_DISPLAY_COUNT;

	@Column(name = "localPicUri")
	private String localPicUri;

	public NoticeItem() {
	}

	/**
	 * 由服务器下发的通知生成：起止时间按"yyyy-MM-dd HH:mm:ss"解析，附加信息与有效时段存为JSON文本。
	 */
	public NoticeItem(Notice notice) {
		this.msgId = notice.getMsgId();
		this.typeId = notice.getTypeId();
		this.title = notice.getTitle();
		this.content = notice.getContent();
		this.actionId = notice.getActionId();
		// Empty or non-matching text yields -1, so a start or end time of -1 means missing or
		// invalid.
		this.startTime = DateFormat.parseTime(notice.getStartTime(), "yyyy-MM-dd HH:mm:ss");
		this.endTime = DateFormat.parseTime(notice.getEndTime(), "yyyy-MM-dd HH:mm:ss");
		if (notice.getExtraInfo() != null) {
			// The extra info must be a Map, or the cast throws ClassCastException.
			this.extraInfo = new JSONObject((Map) notice.getExtraInfo()).toString();
		}
		if (notice.getValidTimes() != null) {
			JSONArray array = new JSONArray();
			try {
				// Each element must be a ValidTime; the result keeps element order, as an array of
				// objects with startTime and endTime keys.
				for (Object o : notice.getValidTimes()) {
					ValidTime validTime = (ValidTime) o;
					JSONObject item = new JSONObject();
					item.put("startTime", validTime.getStartTime());
					item.put("endTime", validTime.getEndTime());
					array.put(item);
				}
			} catch (JSONException e) {
				// put with a String key never fails
			}
			// This also runs after a caught JSONException, in which case validTimes holds only the
			// entries added before the failure.
			this.validTimes = array.toString();
		}
	}

	public boolean isRead() {
		return readFlag != 0;
	}

	public boolean isClosed() {
		return closeFlag != 0;
	}

	public int getDisplayCount() {
		return displayCount;
	}

	public String getLocalPicUri() {
		return localPicUri;
	}
}
