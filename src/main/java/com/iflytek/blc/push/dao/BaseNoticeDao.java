package com.iflytek.blc.push.dao;

import com.iflytek.blc.orm.dao.BaseDao;

/**
 * Notice DAO whose delete is keyed by message id.
 */
public interface BaseNoticeDao extends BaseDao {
	/**
	 * 删除通知公告
	 * @param msgId	消息id
	 */
	public void delete(String msgId);
}
