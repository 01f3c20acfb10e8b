/*
 * Sets up the middleware client when the web application starts, before Spring builds its root web
 * context. It records the servlet context and its path in AppRuntimeEnvironment, runs
 * MwClientStartUp, and then hands off to the standard context loading.
 */
package com.galnovex.cloud.listener;

import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.mwclient.MwClientStartUp;
import com.galnovex.cloud.utils.StringUtils;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;

public class MwClientLoader extends ContextLoaderListener {
    private final static Logger logger = LoggerFactory.getLogger(MwClientLoader.class);
    public MwClientLoader() {
        super();
    }

    @Override
    public WebApplicationContext initWebApplicationContext(ServletContext servletContext) {
        // Each value is filled in only when still unset, so a context path or servlet context
        // recorded earlier is kept.
        if (StringUtils.isBlank(AppRuntimeEnvironment.context)) {
            AppRuntimeEnvironment.context = servletContext.getContextPath();
        }
        if (AppRuntimeEnvironment.getServlet_context() == null) {
            AppRuntimeEnvironment.setServlet_context(servletContext);
        }
        try {
            // The three reflective exceptions are logged and swallowed, so a client startup
            // failure of these kinds does not stop the web context from loading.
            MwClientStartUp.starup();
        } catch (InstantiationException e) {
            logger.error(MwClientLoader.class.getSimpleName()+" 初始化失败", e);
        } catch (IllegalAccessException e) {
            logger.error(MwClientLoader.class.getSimpleName()+" 初始化失败", e);
        } catch (ClassNotFoundException e) {
            logger.error(MwClientLoader.class.getSimpleName()+" 初始化失败", e);
        }
        return super.initWebApplicationContext(servletContext);
    }
}
