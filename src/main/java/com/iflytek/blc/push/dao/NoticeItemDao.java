package com.iflytek.blc.push.dao;

import com.iflytek.blc.page.OrderBy;
import com.iflytek.blc.page.Pagination;
import com.iflytek.blc.push.entity.NoticeItem;

import java.sql.Timestamp;
import java.util.List;

/**
 * Notice items keyed by message id. Some queries and updates also filter by user id lists. Unlike
 * the other notice DAOs, this one does not extend BaseDao.
 */
public interface NoticeItemDao {
	public void save(NoticeItem noticeVo);
	
	/**
	 * Batch form of save for several items.
	 */
	public void save(List<NoticeItem> noticeVoList);

	/**
	 * 获取当前需要展现的公告列表
	 * @param pageNo	页数
	 * @param pageSize	每页个数
	 * @param order	排序
	 * @return
	 */
	public Pagination getAllNotices(int pageNo, int pageSize, OrderBy[] order);
	
	/**
	 * 根据id查找对应的通知公告
	 * @param msgIdList
	 * @param userIdList
	 * @param pageNo
	 * @param pageSize
	 * @param order
	 * @return
	 */
	public Pagination getNotices(List<String> msgIdList, List<String> userIdList, int pageNo, int pageSize, OrderBy[] order);

	/**
	 * 获取未读有效公告数量
	 * @param msgIdList	公告IDs
	 * @return
	 */
	public long getUnReadNoticesCount(List<String> msgIdList);

	/**
	 * 
	 * @param msgId
	 * @return
	 */
	public NoticeItem getNoticeItem(String msgId);

	public long getUnReadNoticeCount();

	public void delete(String msgId);

	public void delete(List<String> msgIdList);

	/**
	 * Deletes only rows that match both the message id list and the user id list.
	 */
	public void delete(List<String> msgIdList, List<String> userIdList);
	
	/**
	 * 减少通知的展示次数，无效返回值
	 * @param msgId
	 */
	public void reduceDisplayCount(String msgId);
	
	/**
	 * 减少通知的展示次数，无效返回值
	 * @param msgIdList
	 * @param userIdList
	 */
	public void reduceDisplayCount(List<String> msgIdList, List<String> userIdList);
	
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
	 * 更新通知公告为已读
	 * @param msgIdList
	 * @param userIdList
	 */
	public void setNoticeHasRead(List<String> msgIdList, List<String> userIdList);

	/**
	 * 更新通知对象中图片的存储路径
	 * @param msgId
	 * @param localUri
	 */
	public void setNoticeLocalUri(String msgId, String localUri);

	/**
	 * 清除 （过期时间为指定时间前）的通知
	 * @param time
	 */
	public void clearOutOfDated(Timestamp time);
	
	/**
	 * 清除所有的通知
	 */
	public void clearAll();
}
