/*
 * Finds the Spring bean that should serve an incoming call and stores it as the response, then
 * always passes control on down the chain. An alias attribute takes precedence over the other
 * lookups. After it comes a loadable class name looked up by type, then the class name used as a
 * bean name. When a lookup is by name, the request attributes are rewritten to that name and to
 * the bean's runtime class.
 */
package com.galnovex.cloud.middleware.rpc;

import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.middleware.iris.IExecuteTargetLoader;
import com.galnovex.cloud.plugin.InvokeChain;
import com.galnovex.cloud.plugin.InvokeRequest;
import com.galnovex.cloud.plugin.InvokeResponse;
import com.galnovex.cloud.utils.ServiceClassFinder;
import com.galnovex.cloud.utils.StringUtils;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class SpringExecuteTartgetLoader implements IExecuteTargetLoader {
    @Override
    public void run(InvokeRequest request, InvokeResponse response, InvokeChain chain) {
        String cls_name = (String) request.getAttribute("serviceClassName");
        Class<?> cls = null;
        try {
            // A class that cannot be loaded leaves cls null, so the bean-name lookup is tried
            // instead.
            cls = ServiceClassFinder.getClassByName(cls_name);
        } catch (Exception ignored) {
        }
        String alias = (String) request.getAttribute("alias");
        // Throws if the servlet context holds no root web application context.
        ApplicationContext context = WebApplicationContextUtils.getRequiredWebApplicationContext(AppRuntimeEnvironment.getServlet_context());
        if (StringUtils.isNotBlank(alias)) {
            // A name that is not defined makes getBean throw here.
            Object obj = context.getBean(alias);
            response.setResponse(context.getBean(alias));
            request.setAttribute("alias",alias);
            // Records the runtime class of the bean, which may differ from the requested name.
            request.setAttribute("serviceClassName", obj.getClass().getName());
        }else if (cls != null) {
            // getBean by type throws when no bean, or more than one bean, matches the class.
            response.setResponse(context.getBean(cls));
        }else if (context.containsBean(cls_name)) {
            // an unknown name sets no target, which the executor answers with "Service not found"
            Object obj = context.getBean(cls_name);
            response.setResponse(context.getBean(cls_name));
            request.setAttribute("alias",cls_name);
            request.setAttribute("serviceClassName", obj.getClass().getName());
        }
        // Runs even when no target was set.
        chain.run(request, response, chain);
    }

    @Override
    public int order() {
        // Reports 0 as this plugin's order value.
        return 0;
    }

    @Override
    public String getPluginName() {
        return "SpringExecuteTartgetLoader";
    }
}
