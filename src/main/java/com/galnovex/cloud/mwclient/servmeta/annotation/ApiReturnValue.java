/*
 * Method annotation kept at runtime that describes the return value with a name, an example value
 * and a description, each an empty string unless set, and can be read by reflection.
 */
package com.galnovex.cloud.mwclient.servmeta.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ApiReturnValue {
    String name() default "";

    String exampleValue() default "";

    String description() default "";
}
