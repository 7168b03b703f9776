package com.iflytek.blc.orm.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 主键定义(定义于字段上)<br>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}
