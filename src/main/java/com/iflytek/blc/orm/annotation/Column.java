package com.iflytek.blc.orm.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 表字段定义(定义于字段上)<br>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	/**
	 * 字段名称
	 */
	String name();

	/**
	 * 字段类型
	 */
	String type() default "";

	/**
	 * 字段长度
	 */
	int length() default 0;

	/**
	 * 索引名称
	 */
	String indexName() default "";
}
