package com.iflytek.blc.push;

import com.iflytek.blc.push.entity.BlcPushParam;

import java.util.List;

/**
 * onPushBegin runs only on a cycle's first attempt. The list from onFilterResult is what gets
 * saved and passed to onPushSuccess.
 */
public interface PushObserver {
	 
    /**
     * 广播开始处理的回调函数。
     * @return BlcPushParam 推送请求参数
     */
    BlcPushParam onPushBegin();
    
    /**
     * 通知消息广播成功的回调函数。
     * @param params List<NoticeItem>
     */
    void onPushSuccess(List params);
    
    /**
     * 通知消息广播失败的回调函数。
     * @param errorCode 错误码
     * @param info 错误信息
     */
    void onPushFailed(int errorCode, String info);

    /**
     * 广播最终下发的回调函数。
     * @param params List<NoticeItem>
     */
    List onFilterResult(List params);
}
