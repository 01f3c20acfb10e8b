/*
 * Runtime, inherited marker for a remote service type; value is required, while alias and version
 * default to empty strings.
 */
package com.galnovex.cloud.middleware.rpc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义远程服务接口
 *
 */
@Target(value = {ElementType.TYPE})
@Retention(value = RetentionPolicy.RUNTIME)
@Inherited
public @interface RemoteCall {
    String value();// 服务的线上卷标

    String alias() default "";// 服务默认别名
    String version() default ""; // 服务默认定制版本
}
