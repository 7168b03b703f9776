package com.iflytek.asr.engine;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.update.info.DeviceInfo;
import com.iflytek.msc.MSC;
import com.iflytek.msc.MSCSessionInfo;
import com.iflytek.util.log.DebugLog;
import com.iflytek.net.NetworkStatus;

import java.io.UnsupportedEncodingException;

public final class MscEngine {
    private Context context;
    private MSCSessionInfo sessionInfo = new MSCSessionInfo();
    private MscConfig config = null;
    private String appId = null;
    private int loginTimeout = 15000;
    private boolean loggedIn = false;
    private char[] sessionHandle = null;
    private int errorCode = 0;
    private boolean audioEnded = false;
    private byte[] resultBytes = null;
    private String uploadResult = "\u0000";

    public MscEngine(Context context, DeviceInfo deviceInfo) {
        this.context = context;
        this.config = new MscConfig(deviceInfo);
        MSC.DebugLog(DebugLog.isEnabled());
    }

    private boolean writeAudio(byte[] data, int length, int audioStatus) {
        boolean written = false;
        if (this.sessionHandle != null) {
            int ret = MSC.QISRAudioWrite(this.sessionHandle, data, length, audioStatus, this.sessionInfo);
            this.errorCode = this.sessionInfo.errorcode;
            if (ret == 0) {
                written = true;
            }
        }
        return written;
    }

    private int getIntParam(String name) {
        int value = 0;
        if (!(this.sessionHandle == null || MSC.QISRGetParam(this.sessionHandle, name.getBytes(), this.sessionInfo) != 0 || this.sessionInfo.buffer == null)) {
            String text = new String(this.sessionInfo.buffer).trim();
            if (!TextUtils.isEmpty(text)) {
                try {
                    value = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                }
            }
        }
        return value;
    }

    private ResultStatus fetchResult() {
        this.resultBytes = MSC.QISRGetResult(this.sessionHandle, this.sessionInfo);
        this.errorCode = this.sessionInfo.errorcode;
        if (this.errorCode == 0) {
            int rsltStatus = this.sessionInfo.rsltstatus;
            switch (rsltStatus) {
                case 0:
                    if (DebugLog.isEnabled()) {
                        DebugLog.info("MscEngine", "Result = " + this.resultBytes + ", RsltStatus is " + rsltStatus);
                    }
                    if (this.resultBytes == null) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.info("MscEngine", "Result: noResult errorcode is " + this.errorCode);
                        }
                        return ResultStatus.noResult;
                    }
                    return ResultStatus.hasResult;
                case 2:
                    if (DebugLog.isEnabled()) {
                        DebugLog.info("MscEngine", "Result = " + this.resultBytes + ", RsltStatus is " + rsltStatus);
                    }
                    return ResultStatus.noResult;
                case 5:
                    if (DebugLog.isEnabled()) {
                        DebugLog.info("MscEngine", "Result = " + this.resultBytes + ", RsltStatus is " + rsltStatus);
                    }
                    return ResultStatus.resultOver;
                default:
                    break;
            }
        }
        return ResultStatus.error;
    }

    public final String endSession(String reason) {
        String sid;
        if (this.sessionHandle != null) {
            sid = (this.sessionHandle == null || MSC.QISRGetParam(this.sessionHandle, "sid".getBytes(), this.sessionInfo) != 0 || this.sessionInfo.buffer == null) ? null : new String(this.sessionInfo.buffer).trim();
            MSC.QISRSessionEnd(this.sessionHandle, reason.getBytes());
            this.sessionHandle = null;
        } else {
            sid = null;
        }
        return sid;
    }

    public final void setLongEosTimeout() {
        if (this.config != null) {
            this.config.setLongEosTimeout();
        }
    }

    public final void setLanguage(int language) {
        if (this.config != null) {
            this.config.setLanguage(language);
        }
    }

    public final boolean login(String appId, int timeout) {
        this.loggedIn = false;
        this.appId = appId;
        this.loginTimeout = timeout;
        String initParams = this.config.buildInitParams(appId, timeout);
        if (new NetworkStatus(this.context).hasConnectedNetwork()) {
            this.errorCode = MSC.a(initParams.getBytes());
            if (DebugLog.isEnabled()) {
                DebugLog.debug("MscEngine", "MSClogin Err = " + this.errorCode);
            }
            if (this.errorCode == 0) {
                this.loggedIn = true;
            }
        } else {
            this.errorCode = 801009;
        }
        return this.loggedIn;
    }

    public final boolean beginSession(String paramsType, String grammarType, int sampleRate) {
        boolean begun = false;
        String params = this.config.buildSessionParams(paramsType, sampleRate, this.loginTimeout);
        String grammar = this.config.getGrammar(grammarType);
        this.audioEnded = false;
        this.sessionHandle = MSC.QISRSessionBegin(grammar.getBytes(), params.getBytes(), this.sessionInfo);
        this.errorCode = this.sessionInfo.errorcode;
        if (this.errorCode == 10111 && login(this.appId, this.loginTimeout)) {
            this.sessionHandle = MSC.QISRSessionBegin(grammar.getBytes(), params.getBytes(), this.sessionInfo);
            this.errorCode = this.sessionInfo.errorcode;
        }
        if (this.errorCode == 0 && this.sessionHandle != null) {
            begun = true;
        }
        return begun;
    }

    public final boolean putAudio(byte[] data, int length) {
        return (data != null || length != 0) ? writeAudio(data, length, 2) : endAudio();
    }

    public final void resetSessionFlag() {
        if (this.config != null) {
            this.config.resetSessionFlag();
        }
    }

    public final boolean uploadContact(String contacts) {
        char[] handle = MSC.QISRSessionBegin("\u0000".getBytes(), "aue=speex-wb,ssm=1,auf=audio/L16;rate=16000\u0000".getBytes(), this.sessionInfo);
        if (this.sessionInfo.errorcode != 0 || handle == null) {
            return false;
        }
        byte[] result;
        try {
            byte[] data = (contacts + "\u0000").getBytes("gb2312");
            result = MSC.QISRUploadData(handle, "contact".getBytes(), data, data.length, "keylist".getBytes(), this.sessionInfo);
        } catch (UnsupportedEncodingException e) {
            result = null;
        }
        if (result == null || this.sessionInfo.errorcode != 0) {
            MSC.QISRSessionEnd(handle, "".getBytes());
            return false;
        }
        this.uploadResult = new String(result) + "\u0000";
        MSC.QISRSessionEnd(handle, "".getBytes());
        return true;
    }

    public final void disableWbest() {
        if (this.config != null) {
            this.config.disableWbest();
        }
    }

    public final void logout() {
        if (this.loggedIn) {
            MSC.QISRFini();
        }
        if (this.loggedIn) {
            int result = MSC.a();
            if (DebugLog.isEnabled()) {
                DebugLog.info("MscEngine", "logout result : " + result);
            }
            this.loggedIn = false;
        }
    }

    public final boolean ensureLoggedIn() {
        return this.loggedIn || login(this.appId, this.loginTimeout);
    }

    public final String getUploadResult() {
        return this.uploadResult;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

    public final int getUpFlow() {
        return getIntParam("upflow\u0000");
    }

    public final int getDownFlow() {
        return getIntParam("downflow\u0000");
    }

    public final ResultStatus getRecognizeResult() {
        if (this.audioEnded) {
            return fetchResult();
        }
        if (this.sessionInfo.sesstatus != 0) {
            return ResultStatus.noResult;
        }
        if (DebugLog.isEnabled()) {
            DebugLog.info("MscEngine", "putData getResult");
        }
        return fetchResult();
    }

    public final byte[] getResultBytes() {
        return this.resultBytes;
    }

    public final boolean endAudio() {
        boolean written = true;
        if (!this.audioEnded) {
            this.audioEnded = true;
            written = writeAudio(new byte[0], 0, 4);
        }
        return written;
    }
}
