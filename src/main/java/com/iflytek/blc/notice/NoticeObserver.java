package com.iflytek.blc.notice;

/**
 * 通知查询结果的观察者，由底层异步回调。
 *
 */
public interface NoticeObserver {
	/**
	 * 查询失败。
	 *
	 * @param errCode
	 *            错误码(十进制整数文本)
	 * @param description
	 *            错误描述
	 */
	public void OnNoticeFailure(String errCode, String description);

	/**
	 * 查询成功。
	 *
	 * @param code
	 *            结果码
	 * @param description
	 *            结果描述
	 * @param notices
	 *            通知列表，可为null
	 */
	public void OnNoticeSuccess(String code, String description, Notice[] notices);
}
