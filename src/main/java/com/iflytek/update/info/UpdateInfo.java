/*
 * Serializable result of an update check, filled in by the response parser in UpdateChecker. Only
 * the update type, version and download URL have getters; the other values can only be set.
 */
package com.iflytek.update.info;

import java.io.Serializable;

/**
 * 版本更新数据实体类
 */
public final class UpdateInfo implements Serializable
{
    
    /**
     * Set back to 0 whenever an update is offered.
     */
    private int retryCount; // 重试次数
    /**
     * When this is NoNeed, the parser leaves all other fields unset.
     */
    private UpdateType updateType;
    private String updateVersion; // 可更新的版本号
    private String updateInfo; // 版本介绍
    private String downloadUrl; // 下载地址    
    private String updateDetail; // 更新信息
    /**
     * Stays 0 when the server value is missing or is not a valid float.
     */
    private float assistantVersion; // 版本
    private String assistantUrl; // 下载地址
    /**
     * Parsed from an integer string; a value that cannot be parsed leaves 0.
     */
    private int thirdAssistant;
    /**
     * Defaults to 0 when it is absent or cannot be parsed.
     */
    private int downloadCtrl;
    
    public UpdateType getUpdateType()
    {
        return this.updateType;
    }
    
    public void setAssistantVersion(float assistantVersion)
    {
        this.assistantVersion = assistantVersion;
    }
    
    public void setThirdAssistant(int thirdAssistant)
    {
        this.thirdAssistant = thirdAssistant;
    }
    
    public void setUpdateType(UpdateType updateType)
    {
        this.updateType = updateType;
    }
    
    public void setAssistantUrl(String assistantUrl)
    {
        this.assistantUrl = assistantUrl;
    }
    
    public String getUpdateVersion()
    {
        return this.updateVersion;
    }
    
    public void setDownloadCtrl(int downloadCtrl)
    {
        this.downloadCtrl = downloadCtrl;
    }
    
    public void setUpdateDetail(String updateDetail)
    {
        this.updateDetail = updateDetail;
    }
    
    public String getDownloadUrl()
    {
        return this.downloadUrl;
    }
    
    public void setUpdateInfo(String updateInfo)
    {
        this.updateInfo = updateInfo;
    }
    
    public void resetRetryCount()
    {
        this.retryCount = 0;
    }
    
    public void setUpdateVersion(String updateVersion)
    {
        this.updateVersion = updateVersion;
    }
    
    public void setDownloadUrl(String downloadUrl)
    {
        this.downloadUrl = downloadUrl;
    }
    
}
