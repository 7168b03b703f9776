/*
 * One key and value of a request's param section, together with the list that created it.
 */
package com.iflytek.update.request;

/**
 * 请求实体信息
 * 
 */
final class ParamEntry
{
    public String key; // 请求KEY值
    public String value; // 请求value值
    final ParamList owner;
    
    public ParamEntry(ParamList list, String key, String value)
    {
        owner = list;
        this.key = key;
        this.value = value;
    }
}
