/*
 * Starts and stops the shared BlcServiceImpl once per process. A static flag makes init run its
 * setup only once, getService hands out the instance only while that flag is set, and destroy
 * clears it so a later init runs the whole setup again.
 */
package com.iflytek.blc;

import android.content.Context;

import com.iflytek.blc.core.BlcService;
import com.iflytek.blc.core.BlcServiceImpl;
import com.iflytek.util.log.DebugLog;
import com.iflytek.pcconnector.config.AppVersions;

import java.io.File;

/**
 * blc上报入口管理类；
 * 
 */
public final class BlcManager
{
    // 初始化标志
    private static boolean initialized = false;
    // blc根目录名
    private static final String blcDirName = "iFlyPcconnector" + File.separator + "blc";
    private static final String connectorTag = AppVersions.phoneVersion;
    
    /**
     * 初始化Blc上报入口
     * 
     * @param context 应用程序上下文
     */
    public static void init(Context context)
    {
        // The work directory sits under the app's data directory, the parent of its files dir; if
        // getFilesDir returns null, the path is built from the package name instead.
        String parentPath = (context.getFilesDir() != null) ? context.getFilesDir().getParent() : "/data/data/"
                + context.getPackageName() + "/";
        
        String workpath = parentPath + File.separator + blcDirName;
        
        String serviceId = connectorTag;
        // Repeated calls do nothing until destroy resets the flag.
        if (!initialized)
        {
            BlcServiceImpl.getInstance().initialize(
                    context,
                    workpath,
                    "YOUR_BLC_APP_ID",
                    "01010000",
                    serviceId,
                    "http://report.service.example/api/do.aspx",
                    null,
                    null);
            
            initialized = true;
            /**
             * 同时设置日志打印开关
             */
            boolean debuggable = DebugLog.isDebugEnabled();
            if (initialized)
            {
                // The service's debug output follows DebugLog's setting as read during the first
                // init; later changes to that setting are not applied here.
                BlcServiceImpl.getInstance().setDebugable(debuggable);
            }
        }
    }
    
    /**
     * 获取Blc服务接口
     * 
     * @return Blc服务接口
     */
    public static BlcService getService()
    {
        // Callers must check for null, since this returns null before init or after destroy.
        return initialized ? BlcServiceImpl.getInstance() : null;
    }
    
    /**
     * 销毁方法
     */
    public static void destroy()
    {
        
        if (initialized)
        {
            BlcServiceImpl.getInstance().destroy();
            initialized = false;
        }
    }
    
}
