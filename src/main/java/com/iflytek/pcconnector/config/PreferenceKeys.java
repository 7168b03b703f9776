package com.iflytek.pcconnector.config;

/**
 * 配置文件的键
 *
 */
public final class PreferenceKeys {

    /**
     * 不再提示版本更新
     */
    public static final String isNotHint = "isNotHint" + AppVersions.phoneVersion;
    /**
     * matchedPcInfo
     */
    public static final String matchedPcInfo = "matchedPcInfo" + AppVersions.phoneVersion;
    /**
     * micName
     */
    public static final String micName = "micName" + AppVersions.phoneVersion;
    /**
     * isNotFirstStart
     */
    public static final String isNotFirstStart = "isNotFirstStart" + AppVersions.phoneVersion;
    /**
     * isSendStatisticInfo
     */
    public static final String isSendStatisticInfo = "isSendStatisticInfo" + AppVersions.phoneVersion;
    /**
     * matchedUsbPcInfo
     */
    public static final String matchedUsbPcInfo = "matchedUsbPcInfo" + AppVersions.phoneVersion;
}
