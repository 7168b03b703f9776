package com.iflytek.msc;

/**
 * Stand-in for the speech SDK's (MSC) session info, which can't be had: the out-values that the MSC
 * stand-in fills at each call.
 */
public class MSCSessionInfo {
    /** 0, or the error of the last call. */
    public int errorcode;

    /** QISRGetResult: 0 a partial result, 2 nothing new, 5 the final result. */
    public int rsltstatus;

    /** QISRAudioWrite: 0 when a result is waiting to be fetched, else 2. */
    public int sesstatus;

    /** QISRGetParam: the value asked for, as text. */
    public byte[] buffer;
}
