package com.galnovex.cloud.middleware.embed.proteus.client.common.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * marks an IDisconfUpdate class as the callback of the listed files of a group.
 * 
 */

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DisconfUpdateService {

    // group name
    public String group() default "";

    // file names whose new content is handed to reload
    public String[] confFileKeys() default {};
}
