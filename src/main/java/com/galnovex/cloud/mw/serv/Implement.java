/*
 * A runtime-visible type annotation that ServFactory requires on each service interface: the
 * implementation class name, whether one instance is shared, and a description.
 */
package com.galnovex.cloud.mw.serv;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value=ElementType.TYPE)
public @interface Implement {
	String value();                  //实现类名
	boolean singleton() default true;//默认使用单例
	String desc() default "";
	
}
