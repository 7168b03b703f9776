/*
 * Static helper that returns the device's model string from Build.MODEL.
 */
package com.iflytek.pcconnector.util;

import android.os.Build;

/**
 * 设备信息
 *
 */
public class DeviceUtils {

    public static String getModel() {
        return Build.MODEL;
    }
}
