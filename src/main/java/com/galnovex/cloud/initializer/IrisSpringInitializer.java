package com.galnovex.cloud.initializer;

import com.galnovex.cloud.filter.ZoneFilter;
import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.middleware.rpc.RpcInvokerServlet;
import com.galnovex.cloud.mwclient.MwClientStartUp;

import java.util.Set;

import javax.servlet.FilterRegistration;
import javax.servlet.ServletContainerInitializer;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;
import javax.servlet.annotation.HandlesTypes;

@HandlesTypes({IrisCommonInitializer.class})
public class IrisSpringInitializer implements ServletContainerInitializer {

    public final static String CONTEXT_CLASS_PARAM = "contextClass";
    public final static String CONTEXT_CLASS_NAME = "com.galnovex.cloud.init.IrisBeanLoader";

    public void onStartup(Set<Class<?>> Irisiniters, ServletContext ctx) throws ServletException {
        // A null context or a Spring Boot run skips all registration, but the client start below
        // still runs.
        if (ctx != null && !MwClientStartUp.isSpringboot()) {
            // Per the Servlet API, setInitParameter leaves an already-set parameter unchanged and
            // returns false, so a contextClass set in web.xml wins.
            ctx.setInitParameter(CONTEXT_CLASS_PARAM, CONTEXT_CLASS_NAME);
            AppRuntimeEnvironment.context = ctx.getContextPath();
            regServServlet(ctx);
            regZoneFilter(ctx);
            AppRuntimeEnvironment.setServlet_context(ctx);
        }
        try {
            if(!MwClientStartUp.getstatus()) {
                // Any exception from the start is printed and swallowed, so container startup
                // carries on without it.
                MwClientStartUp.starup();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void regServServlet(ServletContext servletContext) {
        // Any Throwable is silently ignored, for example IllegalStateException if the context is
        // already initialised, which leaves the servlet unregistered.
        try {
            ServletRegistration servlet = servletContext.getServletRegistration("remoteCallInvokerServlet");
            // addServlet returns null for a name that is already registered, so this check keeps a
            // repeated onStartup from calling setInitParameter on null.
            if (servlet == null) {
                servlet = servletContext.addServlet("remoteCallInvokerServlet", RpcInvokerServlet.class);
                servlet.setInitParameter("alone", "true");
                servlet.addMapping("/CloudRemoteCall/*");
            }
        } catch (Throwable e) {
        }
    }

    private void regZoneFilter(ServletContext servletContext) {
        try {
            FilterRegistration filter = servletContext.getFilterRegistration("zoneFilter");
            if (filter == null) {
                filter = servletContext.addFilter("zoneFilter", ZoneFilter.class);
                // A null dispatcher set means REQUEST only, and isMatchAfter false places this
                // mapping before the filter mappings declared in the descriptor.
                filter.addMappingForUrlPatterns(null, false, "/*");
            }
        } catch (Throwable e) {
        }
    }
}
