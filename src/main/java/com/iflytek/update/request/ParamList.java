/*
 * Ordered list of request parameters, which buildRequest writes as child elements of the param
 * node.
 */
package com.iflytek.update.request;

import java.util.ArrayList;

/**
 * 封装OP请求的param参数，可通过ParamList.addItem()方法加入某一个参数<br>
 *
 */
public final class ParamList
{
    private ArrayList items = new ArrayList();
    
    /**
     * 获取所有OP请求参数的列表<br> 
     *
     * @return OP请求参数的列表
     * @see ParamEntry
     */
    public final ArrayList getItems()
    {
        return items;
    }
    
    /**
     * 往param列表中增加一个参数
     *
     * @param key 参数名称
     */
    public final void addItem(final String key)
    {
        // Every parameter is added with the value "1", and duplicate keys are kept as separate
        // entries.
        items.add(new ParamEntry(this, key, String.valueOf(1)));
    }
}
