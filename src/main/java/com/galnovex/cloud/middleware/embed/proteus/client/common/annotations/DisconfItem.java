package com.galnovex.cloud.middleware.embed.proteus.client.common.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * this represent key entity of configuration file.
 * 
 */

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DisconfItem {

    // group, env and version default to empty strings; key has no default and must always be
    // given.
    public String group() default "";
    
    // key name
    public String key();

    // associate to the class property
    public String associateField() default "";

    // env
    public String env() default "";
    
    // version
    public String version() default "";
}
