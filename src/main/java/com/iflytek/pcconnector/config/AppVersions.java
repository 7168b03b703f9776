/*
 * Version strings compared during update checks and appended to preference keys.
 */
package com.iflytek.pcconnector.config;

/**
 * 手机端与PC端的版本号
 *
 */
public final class AppVersions {
    
    // Constants:
    public static String phoneVersion = "1.0.1049";
    public static String pcVersion = "2.1.1347";
}
