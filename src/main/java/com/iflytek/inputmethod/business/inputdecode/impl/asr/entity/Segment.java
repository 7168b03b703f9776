package com.iflytek.inputmethod.business.inputdecode.impl.asr.entity;

import java.util.ArrayList;

/**
 * 文本段.
 */
public final class Segment {
    /**
     * 当前段在整句中的偏移量
     */
    public int offset;
    
    /**
     * 该段起始时间结点
     */
    public int beginTime;
    
    /**
     * 词汇分段信息
     */
    public ArrayList words = new ArrayList();
}
