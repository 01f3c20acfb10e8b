/*
 * Runtime, inherited marker giving a version string to a type or a method; value has no default,
 * so every use must supply it.
 */
package com.galnovex.cloud.middleware.rpc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 服务定制版本<br/>
 *   可作用在接口上,即开发好可发布的接口都有对应的服务版本定义.
 *   还可以直接作用在方法上,这样就和Alias类似,只是语意变化了
 *  
 */
@Target(value = {ElementType.TYPE, ElementType.METHOD})
@Retention(value = RetentionPolicy.RUNTIME)
@Inherited
public @interface Version {
    String value();// 版本
}
