/*
 * Bookkeeping for one sent request, held by timestamp until its response or failure arrives.
 */
package com.iflytek.update.request;

import com.iflytek.net.callback.DataCallback;

/**
 * 保存在等待列表的HTTP请求信息<br>
 *
 */
final class PendingRequest
{
    // 本次请求的key
    byte[] keyBytes;
    DataCallback request;
    String requestType;
    final UpdateChecker checker;

    PendingRequest(UpdateChecker checker)
    {
        this.checker = checker;
    }
}
