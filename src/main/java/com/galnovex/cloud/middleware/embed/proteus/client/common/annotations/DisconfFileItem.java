package com.galnovex.cloud.middleware.embed.proteus.client.common.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 *  this represent a file entity of configuration file.
 * 
 */

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DisconfFileItem {

    // itemName
    public String name();

    // associate to the class property
    public String associateField() default "";
}
