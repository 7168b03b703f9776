package com.iflytek.blc.push;

import com.iflytek.blc.page.Pagination;
import com.iflytek.blc.push.entity.NoticeItem;

import java.sql.Timestamp;
import java.util.List;

/**
 * 推送通知消息管理接口.
 */

public interface NoticeResultManager {

	/**
	 * 删除通知
	 *
	 * @param msgId     通知唯一标识
	 */

	public abstract void delete(String msgId);

	/**
	 * 删除指定通知
	 *
	 * @param msgIds   通知唯一标识列表，null或空列表意味着无记录
	 * @param iTypes    订阅类型列表，null或空列表意味着无记录
	 */
	public abstract void delete(List msgIds, List iTypes);

    /**
     * 按条件获取某些通知.
     *
     * @param msgIds 通知唯一标识列表，null或空列表意味着无记录
     * @param iTypes    订阅类型列表，null或空列表意味着无记录
     * @param page      要查询的页码，第一页为1
     * @param pageSize  每页结果数
     * @param orderbyType 排序规则，null意味着未定义，将采用默认的规则
     * @return
     */
    public abstract Pagination getNotices(List msgIds, List iTypes, int page, int pageSize, OrderbyType orderbyType);

    /**
	 * 获取所有通知.
	 *
	 * @param page
	 *            要查询的页码，第一页为1
	 * @param pageSize
	 *            每页结果数
	 * @param orderbyType
	 *            排序规则
	 * @return
	 */
	public abstract Pagination getAllNotices(int page, int pageSize, OrderbyType orderbyType);

	/**
     * 通过消息唯一标识获取本地消息
     *
     * @param msgId 消息唯一标识
     */
    public abstract NoticeItem get(String msgId);

	/**
	 * 获取全部未阅读通知数
	 *
	 * @return 未阅读通知数
	 */
	public abstract long getUnReadNoticesCount();

	/**
	 * 获取指定订阅类型未阅读通知数
	 *
	 * @param types 要查询的订阅类型列表
	 * @return
	 */
	public abstract long getUnReadNoticesCount(List types);

	/**
	 * 清空所有通知.
	 */
	public abstract void clearAll();

	/**
	 * 清除过期通知
	 */
	public abstract void clearOutOfDated(Timestamp time);

	/**
	 * 更新通知阅读状态为已阅读
	 *
	 * @param msgId 推送消息唯一标识
	 */
	public abstract void setNoticeHasRead(String msgId);

	/**
	 * 更新通知阅读状态为已阅读
	 *
	 * @param msgIds 通知唯一标识列表，null或空列表意味着无记录
	 * @param iTypes  订阅类型列表，null或空列表意味着无记录
	 */
	public abstract void setNoticeHasRead(List msgIds, List iTypes);

    /**
     * 更新通知阅读状态为停止继续提醒
     *
     * @param msgId 推送消息唯一标识
     */
    public abstract void setNoticeClosed(String msgId);

    /**
	 * 递减提示框次数
	 *
	 * @param msgId     通知唯一标识
	 */
	public abstract void reduceDisplayCount(String msgId);

	/**
	 * 递减提示框次数
	 *
	 * @param msgIds    通知唯一标识列表，null或空列表意味着无记录
	 * @param iTypes     订阅类型列表，null或空列表意味着无记录
	 */
	public abstract void reduceDisplayCount(List msgIds, List iTypes);

    /**
     * Stores localUri against the notice identified by msgId. The interface gives no rule for an
     * unknown msgId.
     */
    public abstract void setNoticeLocalUri(String msgId, String localUri);

	/**
	 * Saves a batch of notices in one call. The list is raw, so the element types accepted are set
	 * by the implementing store.
	 */
	public abstract void save(List notices);
}
