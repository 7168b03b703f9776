/*
 * Obtains a BLC user id at startup and then requests remote config. start initializes BlcManager
 * first. With a stored uid it hands that uid to the service; otherwise it runs an anonymous login.
 * Both login callbacks store any new uid or sid and then request config, while the config
 * callbacks only log.
 */
package com.iflytek.blc;

import android.content.Context;

import com.iflytek.blc.anon.AnonloginObserver;
import com.iflytek.blc.anon.AnonloginProxy;
import com.iflytek.blc.getconfig.GetConfigObserver;
import com.iflytek.blc.getconfig.GetConfigProxy;
import com.iflytek.util.log.DebugLog;
import com.iflytek.pcconnector.connect.SettingsStore;

import java.util.List;

/**
 * 匿名登录处理类；
 * 
 */
public final class AnonLoginHandler implements AnonloginObserver, GetConfigObserver
{
    private SettingsStore pcConfig;

    /**
     * 请求开关；
     */
    private void requestConfig()
    {
        // Requests config with this object as the observer, so the result arrives in
        // OnGetConfigUpdated or onGetConfigFailure.
        GetConfigProxy.start("1", "0", this);
    }
    
    @Override
    public void OnGetConfigUpdated(String aid, String downFrom, List values)
    {
        DebugLog.log("blc", aid + downFrom);
    }
    
    /**
     * 开启匿名登陆；
     * 
     * @param context
     */
    public void start(Context context)
    {
        // init blc here
        BlcManager.init(context);
        this.pcConfig = SettingsStore.getInstance(context);
        // A null or empty uid counts as not logged in.
        String uid = SettingsStore.getBlcUid();
        if (null == uid || uid.length() == 0)
        {// 未登录时取匿名登录
            AnonloginProxy.start(this);
        }
        else
        {// 已登录，则设置uid
            // getService is non-null here only because BlcManager.init ran just above; before init
            // it returns null.
            BlcManager.getService().setUid(uid);
            requestConfig();
        }
        
    }
    
    @Override
    public void onAnonloginFailed(String errorCode, String errorInfo)
    {
        requestConfig();
    }
    
    @Override
    public void onAnonloginSuccess(String code, String newUid, String newSid)
    {
        String uid = SettingsStore.getBlcUid();
        String sid = SettingsStore.getBlcSid();
        // Stored values are filled only when they are null, so an existing uid or sid is never
        // overwritten, and config is requested either way.
        if (uid == null && newUid != null)
        {
            SettingsStore.setBlcUid(newUid);
        }
        if (sid == null && newSid != null)
        {
            SettingsStore.setBlcSid(newSid);
        }
        requestConfig();
    }
    
    @Override
    public void onGetConfigFailure(String aid, String downFrom)
    {
        DebugLog.log("blc", aid + downFrom);
    }
    
}
