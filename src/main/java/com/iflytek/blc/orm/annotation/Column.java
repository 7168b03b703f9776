package com.iflytek.blc.orm.annotation;

/**
 * 表字段定义(定义于字段上)<br>
 * 
 */
public @interface Column {
	/**
	 * 字段名称
	 */
	String name();

	/**
	 * 字段类型
	 */
	String type();

	/**
	 * 字段长度
	 */
	int length();

	/**
	 * 索引名称
	 */
	String indexName();
}
