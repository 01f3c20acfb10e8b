/*
 * Keeps the application context that Spring hands to this bean in a public static field, so code
 * outside injection can reach it through getCtx(); it stays null until such a bean is initialized.
 */
package com.galnovex.cloud.middleware;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class AppSpringApplicationContextHolder implements ApplicationContextAware {

    public static ApplicationContext ctx;

    /**
     * 获得上下文
     */
    public static ApplicationContext getCtx() {
        return ctx;
    }



    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Each instance overwrites the shared field, so the last context to initialize one wins.
        ctx = applicationContext;
    }
}
