/*
 * Marks a handler method with a privilege string. The scanner records that string, and it records
 * methods without this annotation as "public".
 */
package com.galnovex.cloud.servmeta.client.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 接口权限控制
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface Authentication {

    String privilege() default "private";
}
