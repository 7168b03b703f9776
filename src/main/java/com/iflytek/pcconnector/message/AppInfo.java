/*
 * Holds the four values given to the constructor: display name, package name, version name and
 * version code. It has getters and no setters, so the values do not change after construction.
 */
package com.iflytek.pcconnector.message;

/**
 * 已安装应用的信息
 * 
 */

public final class AppInfo {

    private String appName;
    private String packageName;
    private String versionName;
    private int versionCode;

    public AppInfo(String appName, String packageName, String versionName, int versionCode) {
        this.appName = appName;
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
