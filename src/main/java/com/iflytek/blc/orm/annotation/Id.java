package com.iflytek.blc.orm.annotation;

/**
 * 主键定义(定义于字段上)<br>
 * 
 */
public @interface Id {
}
