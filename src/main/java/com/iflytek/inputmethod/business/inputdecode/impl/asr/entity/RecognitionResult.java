package com.iflytek.inputmethod.business.inputdecode.impl.asr.entity;

import com.iflytek.asr.engine.ResultStatus;

import java.util.ArrayList;

/**
 * 识别结果
 */
public final class RecognitionResult {

	/**
	 * 候选结果集
	 */
	public ArrayList candidates = new ArrayList();
	
	/**
	 * 结果状态
	 */
	public ResultStatus status;
	
}
