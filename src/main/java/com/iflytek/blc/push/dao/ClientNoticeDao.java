package com.iflytek.blc.push.dao;

import com.iflytek.blc.orm.dao.BaseDao;
import com.iflytek.blc.push.entity.ClientNotice;

/**
 * Per-client notice state keyed by msgId: read and closed flags, a display count, and a local
 * picture path. The two batch methods act on every notice that is currently effective.
 */
public interface ClientNoticeDao extends BaseDao {
	
	/**
	 * 根据消息ID获取通知对象
	 * @param msgId	消息ID
	 * @return
	 */
	public ClientNotice getByMsgId(String msgId);

	/**
	 * 获取未读通知的数量
	 * @return
	 */
	public long getUnReadNoticeCount();

	/**
	 * 减少通知的展示次数，无效返回值
	 * @param msgId
	 */
	public void reduceDisplayCount(String msgId);
	
	/**
	 * 减少通知的展示次数，无效返回值
	 * 该方法用于定时任务，按计划统计当前有效的notice，展示次数减1
	 */
	public void reduceEffectiveNoticesDisplayCount();
	
	/**
	 * 设置当前有效的通知公告为已读
	 * 该方法用于定时任务，按计划统计当前有效的notice，设置为已读
	 */
	public void setEffectiveNoticesRead();
	
	/**
	 * 更新通知公告为已关闭
	 * @param msgId
	 */
	public void setNoticeClosed(String msgId);

	/**
	 * 更新通知公告为已读
	 * @param msgId
	 */
	public void setNoticeHasRead(String msgId);

	/**
	 * 更新通知对象中图片的存储路径
	 * @param msgId
	 * @param localUri
	 */
	public void updateNoticeLocalUri(String msgId, String localUri);
}
