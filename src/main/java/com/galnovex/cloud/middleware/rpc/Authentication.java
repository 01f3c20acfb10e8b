/*
 * Runtime, documented and inherited marker for methods and types; its value picks an
 * AuthenticationType and is PRIVATE when omitted.
 */
package com.galnovex.cloud.middleware.rpc;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 鉴权标注.
 *   默认为私有权限
 */
@Target(value = {ElementType.METHOD, ElementType.TYPE})
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface Authentication {
    AuthenticationType value() default AuthenticationType.PRIVATE;
}
