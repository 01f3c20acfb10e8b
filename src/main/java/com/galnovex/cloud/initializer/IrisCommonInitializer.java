/*
 * Startup hook that takes the ServletContext; IrisSpringInitializer names it in @HandlesTypes, so
 * the container hands matching classes to that initializer.
 */
package com.galnovex.cloud.initializer;

import javax.servlet.ServletContext;

public interface IrisCommonInitializer {
    public void onStartup(ServletContext ctx);
}
