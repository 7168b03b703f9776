package com.iflytek.blc.orm.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 表定义(定义于表对应的类名上)<br>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	/**
	 * 表名称
	 * 
	 */
	String name();

}
