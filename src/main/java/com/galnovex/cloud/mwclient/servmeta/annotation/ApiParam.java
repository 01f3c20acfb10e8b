/*
 * Parameter annotation kept at runtime, so it can be read by reflection. It carries documentation
 * details: name, description, required flag, example value and further restrictions. Each string
 * defaults to an empty string, and required defaults to false.
 */
package com.galnovex.cloud.mwclient.servmeta.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ApiParam {
    String name() default "";

    String description() default "";

    boolean required() default false;

    String exampleValue() default "";

    String moreRestrictions() default "";
}
