package com.iflytek.blc.push;

import android.content.Context;

import com.iflytek.blc.push.entity.BlcTimeRange;

import java.util.List;
import java.util.Map;

/**
 * 推送SDK，负责推送相关的配置
 */

public interface PushManager {

    /**
     * 设置推送时间间隔
     * @param pushInterval 推送时间间隔
     */
    public abstract void setPushInterval(int pushInterval);

    /**
     * 设置推送时间
     * @param pushTime 推送时间
     */
    public abstract void setPushTime(List pushTime);

    /**
     * 停止推送
     * @param context 上下文对象
     */
    public abstract void stopPush(Context context);

    /**
     * 恢复推送
     * 在stop推送后可用此方法重新启动推送
     * @param context 上下文对象
     */
    public abstract void resumePush(Context context);

    /**
     * 发送请求获取新的推送消息
     * @param context 上下文对象
     */
    public abstract void sendRequest(Context context);

    /**
     * 设置推送通知参数
     * @param bcodes 预订通知类型码值
     * @param rcodes 预订通知条件码值
     * @param requestParams 推送通知请求参数
     */
    public abstract void setNoticeParams(List bcodes, List rcodes, Map requestParams);

    /**
     * Returns the manager for stored notices. Its null and empty-list conventions are described on
     * NoticeResultManager.
     */
    public abstract NoticeResultManager getNoticeResultManager();

    public abstract void setSaveNotice(boolean saveNotice);

    /**
     * Raw Map, so the key and value types are fixed by the implementation, not by this interface.
     */
    public abstract void setSaveNoticeByTypeId(Map saveNoticeByTypeId);

    /**
     * Registers a single observer slot, as the setter name implies, rather than adding to a list.
     */
    public abstract void setPushObserver(PushObserver pushObserver);

    /**
     * 添加必须推送的时间范围
     * @param blcTimeRange 时间范围
     */
    public abstract void addMustPushTimeRange(BlcTimeRange blcTimeRange);

    public abstract void initialize(Context context);

    public abstract void destroy(Context context);

}
