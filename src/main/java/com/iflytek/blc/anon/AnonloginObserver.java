package com.iflytek.blc.anon;

/**
 * 匿名登录结果的观察者。
 *
 */
public interface AnonloginObserver {
	/**
	 * 匿名登录失败。
	 *
	 * @param errorCode
	 *            错误码
	 * @param errorInfo
	 *            错误描述
	 */
	public void onAnonloginFailed(String errorCode, String errorInfo);

	/**
	 * 匿名登录成功。
	 *
	 * @param code
	 *            结果码
	 * @param uid
	 *            分配的用户标识
	 * @param sid
	 *            会话标识
	 */
	public void onAnonloginSuccess(String code, String uid, String sid);
}
