/*
 * Marks a type for registration. ServMetaUtils.scanServices only describes types carrying it, and
 * parseRPC only rewrites such classes.
 */
package com.galnovex.cloud.servmeta.client.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注服务注册
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface RemoteCall {
    String version() default "";}
