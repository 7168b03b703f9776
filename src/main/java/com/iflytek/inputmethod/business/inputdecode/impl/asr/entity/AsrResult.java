package com.iflytek.inputmethod.business.inputdecode.impl.asr.entity;

import com.iflytek.asr.engine.ResultStatus;

import java.util.ArrayList;

/**
 * Speech recognition result definition class
 */
public final class AsrResult {
	/**
	 * Text segments and word hit scores
	 */
    public ArrayList segments = new ArrayList();
    
    /**
     * 是否是最后的识别结果
     */
    public boolean isFinal;
    
    /**
     * Sequence number of the result
     */
    public int sequenceNumber;
    
    /**
     * Chinese text results
     */
    public String text;
    
    /**
     * Number of segments with multiple candidate words
     */
    public int multiWordSegments;
    
    /**
     * result status
     */
    public ResultStatus status;

 
}
