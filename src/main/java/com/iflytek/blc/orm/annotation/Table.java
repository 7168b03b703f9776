package com.iflytek.blc.orm.annotation;

/**
 * 表定义(定义于表对应的类名上)<br>
 * 
 */
public @interface Table {
	/**
	 * 表名称
	 * 
	 */
	String name();

}
