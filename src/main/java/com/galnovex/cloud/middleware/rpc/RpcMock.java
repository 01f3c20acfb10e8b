/*
 * Runtime marker for a type, not inherited, that requires a serviceIp and takes an optional
 * qulify, empty by default.
 */
package com.galnovex.cloud.middleware.rpc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RpcMock {
        String qulify() default "";
        String serviceIp();
}
