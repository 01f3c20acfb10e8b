package com.galnovex.cloud.middleware.embed.proteus.client.common.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * this represent a configuration file.
 * 
 */

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DisconfFile {

    // group name
    public String group() default "";

    // filename
    public String filename();
    
    // env
    public String env() default "";
    
    // version
    public String version() default "";

    // 拷贝文件到目标目录
    public String copy2TargetDirPath() default "";	
}
