/*
 * In Spring Boot mode, this servlet-context initializer points the web context at IrisBeanLoader
 * and records the context path and servlet context in AppRuntimeEnvironment. It also runs the
 * ServletContextInitUtils setup.
 */
package com.galnovex.cloud.init;

import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.mwclient.MwClientStartUp;
import com.galnovex.cloud.utils.ServletContextInitUtils;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.springframework.boot.web.servlet.ServletContextInitializer;

public class IrisSpringBootInitializer implements ServletContextInitializer {

    public static final String CONTEXT_CLASS_PARAM="contextClass";
    public static final String CONTEXT_CLASS_NAME="com.galnovex.cloud.init.IrisBeanLoader";

    @Override
    public void onStartup(ServletContext servletContext) throws ServletException {
        // Does nothing unless the Spring Boot flag is set, as SpringBootInitConditional does
        // before startup.
        if(servletContext!=null && MwClientStartUp.isSpringboot()) {
            // Under the Servlet API, setInitParameter leaves an already-set contextClass
            // unchanged.
            servletContext.setInitParameter(CONTEXT_CLASS_PARAM,CONTEXT_CLASS_NAME);
            AppRuntimeEnvironment.context = servletContext.getContextPath();
            ServletContextInitUtils.initServletContext(servletContext);
            AppRuntimeEnvironment.setServlet_context(servletContext);
        }
    }
}
