/*
 * Collects device and app identity for update requests: package version and APK path, IMSI and
 * IMEI, a user-agent built from Build fields, the OS type and the current network type. The
 * constructor fills most values once. It also stores the application context in a static field
 * that the network queries and the device-id lookup depend on, so an instance must be built before
 * any of them is called, including the static getNetworkSubtypeName.
 */
package com.iflytek.update.info;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.iflytek.net.ApnManager;
import com.iflytek.net.NetworkProxy;
import com.iflytek.net.NetworkStatus;
import com.iflytek.net.NetworkType;
import com.iflytek.util.net.PhoneInfo;

import java.lang.reflect.Field;
import java.util.Locale;

public final class DeviceInfo
{
    /**
     * Static, so each new instance replaces the context seen by every instance and by the static
     * method.
     */
    private static Context appContext;
    private PhoneInfo phoneInfo;
    private String imsi;
    private String imei;
    private String df;
    private String macAddress;
    private NetworkProxy networkChecker;
    private String sessionId = "";
    private String versionName;
    private String osType;
    private String userAgent;
    private String uid;
    private String userId;
    private String extraInfo = "";
    private String extraSessionId = "";
    private boolean sessionFlag = false;
    private String appId;
    private String caller;
    private boolean loaded = false;
    private String apkPath;
    
    public DeviceInfo(Context context, String deviceFingerprint)
    {
        appContext = context.getApplicationContext();
        
        df = deviceFingerprint;
        
        try
        {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            // A fixed fallback version is reported if the package lookup fails.
            versionName = "2.3.XXXX";
        }
        
        try
        {
            // Left null when the lookup fails.
            apkPath = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
        }
        catch (PackageManager.NameNotFoundException ex)
        {
        }
        
        appId = "YOUR_APP_ID";
        osType = "Android";
        
        this.phoneInfo = new PhoneInfo(context);
        this.networkChecker = new NetworkProxy();
        this.imsi = this.phoneInfo.getImsi();
        this.imei = this.phoneInfo.getImei();
        caller = "";
        // Produces, for example, "maker|model|product|ANDROID" followed by the release string; any
        // Build field that cannot be read contributes an empty string.
        userAgent = getBuildProperty("MANUFACTURER")
        + "|" + getBuildProperty("MODEL")
        + "|" + getBuildProperty("PRODUCT")
        + "|ANDROID" + android.os.Build.VERSION.RELEASE;
        
        String model = (String) getBuildProperty("MODEL");
        // Models whose lowercase name starts with "oms" report the OS as "oms" instead of
        // "Android".
        if (model.toLowerCase(Locale.getDefault()).startsWith("oms"))
        {
            osType = "oms";
        }
    }
    
    public static String getNetworkSubtypeName()
    {
        return new NetworkStatus(appContext).getNetworkSubtypeName();
    }
    
    /**
     * Wi-Fi takes precedence; otherwise ApnManager's 3G classification is used. This variant
     * supplies the ap element of update requests.
     */
    public final NetworkType getConnectionType()
    {
        NetworkType networkType = null;
        
        if ((this.networkChecker != null) && (NetworkProxy.isWifiConnected(appContext)))
        {
            networkType = NetworkType.wifi;
        }
        else
        {
            networkType = new ApnManager(appContext, this.phoneInfo).getNetworkType3g();
        }
        return networkType;
    }
    
    public final String getAppId()
    {
        return this.appId;
    }
    
    public final String getCaller()
    {
        return this.caller;
    }
    
    public final String getDeviceFingerprint()
    {
        return this.df;
    }
    
    public final String getDeviceId()
    {
        // When the cached IMEI is missing, both IMSI and IMEI are read again from
        // TelephonyManager; a SecurityException for a missing permission leaves both unchanged.
        if ((this.imei == null) || (this.imei.length() <= 0))
        {
            TelephonyManager manager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            try
            {
                this.imsi = manager.getSubscriberId();
                this.imei = manager.getDeviceId();
            }
            catch (SecurityException exs)
            {
                // 没有权限
            }
        }
        
        if ((this.imei != null) && (this.imei.length() > 0))
        {
            return this.imei;
        }
        else if (this.macAddress == null || this.macAddress.length() <= 0)
        {
            // Reached only when no IMEI is available and no MAC is cached yet. The MAC found here
            // is cached, and every non-IMEI result carries the "mac:" prefix.
            WifiInfo wifiInfo = ((WifiManager) appContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            if (wifiInfo != null)
            {
                this.macAddress = wifiInfo.getMacAddress();
            }
        }
        return "mac:" + this.macAddress;
    }
    
    public final String getImsi()
    {
        return this.imsi;
    }
    
    /**
     * Uses the same Wi-Fi check as getConnectionType but falls back to ApnManager.getNetworkType
     * instead of the 3G variant.
     */
    public final NetworkType getNetworkType()
    {
        if ((this.networkChecker != null) && (NetworkProxy.isWifiConnected(appContext)))
        {
            return NetworkType.wifi;
        }
        return new ApnManager(appContext, this.phoneInfo).getNetworkType();
    }
    
    public final String getOsType()
    {
        return this.osType;
    }
    
    public final String getSessionId()
    {
        return this.sessionId;
    }
    
    public final String getUid()
    {
        return this.uid;
    }
    
    public final String getUserAgent()
    {
        // The extra info is appended after a separator even when it is empty, so the default
        // result ends with "|".
        return this.userAgent + "|" + this.extraInfo;
    }
    
    public final String getUserId()
    {
        return this.userId;
    }
    
    public final String getVersionName()
    {
        return this.versionName;
    }
    
    public final void setAppId(String appId)
    {
        this.appId = appId;
    }
    
    /**
     * Reads a public static Build field by name through reflection; a missing field or any failure
     * yields "" instead of an exception.
     */
    private static String getBuildProperty(String name)
    {
        try
        {
            Field field = Build.class.getField(name);
            Build tempBuild = new Build();
            
            if (field != null)
            {
                return field.get(tempBuild).toString();
            }
            return "";
        }
        catch (Exception ex)
        {
            return "";
        }
    }
    
    public boolean isSessionFlag()
    {
        return sessionFlag;
    }
}
