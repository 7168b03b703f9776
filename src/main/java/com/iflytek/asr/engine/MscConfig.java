package com.iflytek.asr.engine;

import android.text.TextUtils;

import com.iflytek.update.info.DeviceInfo;
import com.iflytek.util.log.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class MscConfig {
    private DeviceInfo provider;
    private int eosTimeout = 3000;
    private int language = 0;
    private String grammar = null;
    private String params = null;
    private boolean sessionFlag = false;
    private boolean wbestEnabled = false;

    public MscConfig(DeviceInfo deviceInfo) {
        this.provider = deviceInfo;
    }

    // Reads grammar and parameter overrides from a local config file on external storage.
    private void loadLocalConfig() {
        File file = new File("/sdcard/iFlytekIME.cfg");
        if (file.exists()) {
            byte[] buffer = new byte[1024];
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                fileInputStream.read(buffer);
                fileInputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            String[] lines = new String(buffer).split("\r\n");
            for (int i = 0; i < lines.length; i++) {
                int equalsAt;
                if (-1 != lines[i].indexOf("SmsGrammar")) {
                    equalsAt = lines[i].indexOf("=");
                    if (-1 != equalsAt) {
                        this.grammar = lines[i].substring(equalsAt + 1);
                        this.grammar = this.grammar.trim() + "\u0000";
                    }
                } else if (-1 != lines[i].indexOf("SmsParams")) {
                    equalsAt = lines[i].indexOf("=");
                    if (-1 != equalsAt) {
                        this.params = lines[i].substring(equalsAt + 1);
                        this.params = this.params.trim() + "\u0000";
                    }
                }
            }
        }
    }

    public final String getGrammar(String semanticType) {
        String grammar;
        if (SemanticType.url.toString().equals(semanticType)) {
            grammar = "file:///c:/url.abnf\u0000";
        } else if (this.language == 11) {
            grammar = "<english>sms-en16k</english><chinese>sms16k</chinese>";
        } else {
            grammar = "\u0000";
        }
        if (DebugLog.isEnabled()) {
            DebugLog.debug("MscConfig", "sessBegin grammar = " + grammar);
        }
        return grammar;
    }

    public final String buildInitParams(String appId, int timeout) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ver=").append(this.provider.getVersionName());
        stringBuilder.append(",").append("downfrom=").append(this.provider.getDeviceFingerprint());
        stringBuilder.append(",").append("net_type=").append(this.provider.getNetworkType().toString());
        stringBuilder.append(",").append("net_subtype=").append(DeviceInfo.getNetworkSubtypeName());
        stringBuilder.append(",").append("vad_enable=false,auth=1,");
        stringBuilder.append("dvc=").append(this.provider.getDeviceId()).append("|");
        stringBuilder.append(this.provider.getUid());
        stringBuilder.append(",").append("appid=").append(appId);
        stringBuilder.append(",").append("timeout=").append(timeout);
        stringBuilder.append("\u0000");
        if (DebugLog.isEnabled()) {
            DebugLog.debug("MscConfig", "init param = " + stringBuilder.toString());
        }
        return stringBuilder.toString();
    }

    public final String buildSessionParams(String semanticType, int sampleRate, int timeout) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("net_type=").append(this.provider.getNetworkType().toString());
        stringBuilder.append(",").append("net_subtype=").append(DeviceInfo.getNetworkSubtypeName());
        stringBuilder.append(",").append("timeout=").append(timeout);
        stringBuilder.append(",").append("eos=").append(this.eosTimeout);
        String id = this.provider.getDeviceId();
        if (TextUtils.isEmpty(id)) {
            id = null;
        }
        stringBuilder.append(",").append("imei=").append(id);
        id = this.provider.getImsi();
        if (TextUtils.isEmpty(id)) {
            id = null;
        }
        stringBuilder.append(",").append("imsi=").append(id);
        id = this.provider.getUid();
        if (TextUtils.isEmpty(id)) {
            id = null;
        }
        stringBuilder.append(",").append("sid=").append(id);
        stringBuilder.append(",").append("prs=").append(this.sessionFlag ? 1 : 0);
        stringBuilder.append(",");
        if (this.wbestEnabled) {
            stringBuilder.append("wbest=4");
            stringBuilder.append(",");
        }
        if (SemanticType.sms.toString().equals(semanticType) || SemanticType.keyword.toString().equals(semanticType) || SemanticType.other.toString().equals(semanticType) || SemanticType.contact.toString().equals(semanticType)) {
            String engineParams;
            switch (this.language) {
                case 1:
                    engineParams = "ssm=1,sub=iat,auf=audio/L16;rate=16000,ent=cantonese16k\u0000";
                    break;
                case 2:
                    engineParams = "ssm=1,sub=iat,auf=audio/L16;rate=16000,ent=sms-en16k\u0000";
                    break;
                case 3:
                    engineParams = "ssm=1,sub=iat,auf=audio/L16;rate=16000,ent=lmz16k\u0000";
                    break;
                case 4:
                    engineParams = "ssm=1,sub=iat,auf=audio/L16;rate=16000,ent=henanese16k\u0000";
                    break;
                case 5:
                    engineParams = "ssm=1,sub=iat,auf=audio/L16;rate=16000,ent=dongbeiese16k\u0000";
                    break;
                case 6:
                    engineParams = "ssm=1,sub=iat,auf=audio/L16;rate=16000,ent=tianjinese16k\u0000";
                    break;
                case 7:
                    engineParams = "ssm=1,sub=iat,auf=audio/L16;rate=16000,ent=changshanese16k\u0000";
                    break;
                case 8:
                    engineParams = "ssm=1,sub=iat,auf=audio/L16;rate=16000,ent=shandongnese16k\u0000";
                    break;
                case 9:
                    engineParams = "ssm=1,sub=iat,auf=audio/L16;rate=16000,ent=wuhanese16k\u0000";
                    break;
                case 10:
                    engineParams = "ssm=1,sub=iat,auf=audio/L16;rate=16000,ent=hefeinese16k\u0000";
                    break;
                case 11:
                    engineParams = "ssm=1,sub=iat,auf=audio/L16;rate=16000\u0000";
                    break;
                default:
                    engineParams = null;
                    break;
            }
            if (engineParams == null) {
                engineParams = "ssm=1,sub=iat,auf=audio/L16;rate=16000,ent=sms16k\u0000";
            }
            if (16000 != sampleRate) {
                engineParams = "ssm=1,sub=iat,auf=audio/L16;rate=8000,ent=sms8k\u0000";
            }
            if (this.params != null) {
                engineParams = this.params;
            } else {
                loadLocalConfig();
                if (this.params != null) {
                    engineParams = this.params;
                }
            }
            stringBuilder.append(engineParams);
        } else if (SemanticType.url.toString().equals(semanticType)) {
            if (16000 == sampleRate) {
                stringBuilder.append("ssm=1,sub=asr,rst=plain,auf=audio/L16;rate=16000\u0000");
            } else {
                stringBuilder.append("ssm=1,sub=asr,rst=plain,auf=audio/L16;rate=8000\u0000");
            }
        } else {
            return semanticType;
        }
        if (DebugLog.isEnabled()) {
            DebugLog.debug("MscConfig", "sessBegin param = " + stringBuilder.toString());
        }
        return stringBuilder.toString();
    }

    public final void setLongEosTimeout() {
        this.eosTimeout = 31000;
    }

    public final void setLanguage(int language) {
        this.language = language;
    }

    public final void resetSessionFlag() {
        this.sessionFlag = false;
    }

    public final void disableWbest() {
        this.wbestEnabled = false;
    }
}
