/*
 * Maps one row of t_basenotice through the ORM annotations, with each column named after its field
 * and msgId indexed for lookups by message. The fields are protected so that NoticeItem can fill
 * them from a server notice and add the client-state columns beside them. Only receiveTime has a
 * setter, and every other field is read-only from outside the package.
 */
package com.iflytek.blc.push.entity;

import com.iflytek.blc.orm.annotation.Column;
import com.iflytek.blc.orm.annotation.Id;
import com.iflytek.blc.orm.annotation.Table;

import java.io.Serializable;

/**
 * 通知内容表：服务器下发的通知，起止时间为毫秒时间，附加信息与有效时段为JSON文本。
 */
@Table(name = "t_basenotice")
public class BaseNotice implements Serializable {

	/**
	 * Primary key column; nothing in this class assigns it.
	 */
	@Id
	@Column(name = "id")
	protected int id;

	@Column(name = "msgId", indexName = "idx_basenotice_msgid")
	protected String msgId;

	@Column(name = "typeId")
	protected String typeId;

	@Column(name = "title")
	protected String title;

	@Column(name = "content")
	protected String content;

	@Column(name = "actionId")
	protected String actionId;

	/**
	 * Milliseconds since the epoch, or -1 when NoticeItem could not parse the server text through
	 * DateFormat.parseTime; endTime follows the same rule.
	 */
	@Column(name = "startTime")
	protected long startTime;

	@Column(name = "endTime")
	protected long endTime;

	@Column(name = "extraInfo")
	protected String extraInfo;

	@Column(name = "validTimes")
	protected String validTimes;

	@Column(name = "receiveTime")
	protected long receiveTime;

	public String getMsgId() {
		return msgId;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getActionId() {
		return actionId;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public String getValidTimes() {
		return validTimes;
	}

	public long getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}
}
