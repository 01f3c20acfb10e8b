/*
 * Runtime marker naming an alias for a type or a method; it is inherited by subclasses, and value
 * has no default.
 */
package com.galnovex.cloud.middleware.rpc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 服务别名<br/>
 */
@Target(value = {ElementType.TYPE, ElementType.METHOD})
@Retention(value = RetentionPolicy.RUNTIME)
@Inherited
public @interface Alias {
    String value();// 别名
}
