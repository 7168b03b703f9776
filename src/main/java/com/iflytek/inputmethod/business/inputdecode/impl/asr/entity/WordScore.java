package com.iflytek.inputmethod.business.inputdecode.impl.asr.entity;

/**
 * 单词查询结果
 */
public final class WordScore {
	/**
	 * 单词
	 */
	public String word;
	/**
	 * 得分
	 */
    public int score;
}
