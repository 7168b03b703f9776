package com.iflytek.inputmethod.business.inputdecode.impl.asr.entity;

/**
 * 内容结果类
 */
public final class UrlResult {
	/**
	 * URL 
	 */
	public String[] urls;
	/**
	 * 可信度
	 */
    public int confidence;
}
