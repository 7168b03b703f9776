/*
 * Maps one row of t_clientnotice, which holds this client's state for a notice keyed by msgId. The
 * flags are stored as ints and read as booleans, with any nonzero value meaning set. The
 * two-argument constructor leaves both flags at 0 (unread, not closed) and the picture path at
 * null.
 */
package com.iflytek.blc.push.entity;

import com.iflytek.blc.orm.annotation.Column;
import com.iflytek.blc.orm.annotation.Id;
import com.iflytek.blc.orm.annotation.Table;

/**
 * 通知在本客户端的状态表：已读、已关闭、剩余提示次数及本地图片路径。
 */
@Table(name = "t_clientnotice")
public class ClientNotice {

	@Id
	@Column(name = "id")
	private int id;

	@Column(name = "msgId", indexName = "idx_clientnotice_msgid")
	private String msgId;

	@Column(name = "readFlag")
	private int readFlag;

	@Column(name = "closeFlag")
	private int closeFlag;

	/**
	 * Number of prompts still allowed for this notice; NoticeItem starts new items at
	 * DEFAULT_DISPLAY_COUNT.
	 */
	@Column(name = "displayCount")
	private int displayCount;

	@Column(name = "localPicUri")
	private String localPicUri;

	public ClientNotice() {
	}

	public ClientNotice(String msgId, int displayCount) {
		this.msgId = msgId;
		this.displayCount = displayCount;
	}

	public String getMsgId() {
		return msgId;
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
