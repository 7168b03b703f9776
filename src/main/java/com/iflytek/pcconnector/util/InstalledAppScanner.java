/*
 * Builds a list of AppInfo messages for the apps a user installed, skipping system packages and
 * updated system packages. It asks the given context's PackageManager for every installed package
 * and copies the label, package name, version name and version code of each package it keeps. A
 * null context or a query that throws a RuntimeException gives an empty list instead of an
 * exception.
 */
package com.iflytek.pcconnector.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class InstalledAppScanner {
    private static final String[] IME_PACKAGES = {
        "com.iflytek.inputmethod",
        "com.iflytek.inputmethod.oem",
        "com.iflytek.inputmethod.pad",
        "com.iflytek.inputmethod.xiaomi"
    };

    public static ArrayList getUserApps(Context context) {
        List packages = new ArrayList();
        ArrayList apps = new ArrayList();

        if (context != null) {
            PackageManager pm = context.getPackageManager();

            try {
                // GET_ACTIVITIES also fills in each package's activities, which this loop does not
                // read. A RuntimeException here leaves packages as the empty list created above.
                packages = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            Iterator it = packages.iterator();
            while (it.hasNext()) {
                PackageInfo pi = (PackageInfo) it.next();
                boolean isSystem = false;
                int flags = 0;

                if (pi != null) {
                    // For example, a preinstalled app that has since been updated carries
                    // FLAG_UPDATED_SYSTEM_APP and is skipped like any other system app.
                    flags = pi.applicationInfo.flags;
                    // system apps and updated system apps are skipped
                    if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        isSystem = true;
                    }
                }

                if (!isSystem) {
                    // loadLabel returns a CharSequence label resolved by the PackageManager, and
                    // toString turns it into the String that AppInfo takes.
                    String appName = pi.applicationInfo.loadLabel(pm).toString();
                    String packageName = pi.packageName;
                    String versionName = pi.versionName;
                    int versionCode = pi.versionCode;

                    com.iflytek.pcconnector.message.AppInfo app =
                            new com.iflytek.pcconnector.message.AppInfo(appName, packageName, versionName, versionCode);
                    apps.add(app);
                }
            }
        }

        return apps;
    }
}
