/*
 * Registers remote call entries with the IRemoteCallInfoManagerService while the bean is being
 * constructed, one RemoteCallInfo per interface name in a list or per entry of an
 * alias-to-interface map. The post-processing hook does nothing, so all effects happen on
 * construction. RPCStubBeanFactoryPostProcessor reads the same service through
 * getAllRemoteCallInfo to build proxies.
 */
package com.galnovex.cloud.middleware.rpc;

import com.galnovex.cloud.bean.RemoteCallInfo;
import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.reqservice.IRemoteCallInfoManagerService;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

public class RPCBeanFactory implements BeanFactoryPostProcessor {

    /**
     * Delegates with a null namespace.
     */
    public RPCBeanFactory(String appCode, List<String> services) {
        this(appCode, null, services);
    }

    public RPCBeanFactory(String appCode, String nameSpace, List<String> services) {
        // A null or empty list registers nothing; a repeated name is passed to regRemoteCall once
        // for each time it appears.
        if (services == null || services.isEmpty()) {
            return;
        }
        for (String itf : services) {
            RemoteCallInfo rci = new RemoteCallInfo();
            rci.setAppCode(appCode);
            rci.setNameSpace(nameSpace);
            rci.setClassName(itf);
            MwLocator.lookup(IRemoteCallInfoManagerService.class).regRemoteCall(rci);
        }
    }

    /**
     * Delegates with a null namespace.
     */
    public RPCBeanFactory(String appCode, Map<String, String> services) {
        this(appCode, null, services);
    }

    public RPCBeanFactory(String appCode, String nameSpace, Map<String, String> services) {
        // A null or empty map registers nothing.
        if (services == null || services.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, String>> its = services.entrySet().iterator();
        while (its.hasNext()) {
            Map.Entry<String, String> entry = its.next();
            RemoteCallInfo rci = new RemoteCallInfo();
            rci.setAppCode(appCode);
            rci.setNameSpace(nameSpace);
            // The key becomes the alias and the value the class name, so the entry {"a1" ->
            // "IOrder"} registers IOrder under alias a1.
            rci.setAlias(entry.getKey());
            rci.setClassName(entry.getValue());
            MwLocator.lookup(IRemoteCallInfoManagerService.class).regRemoteCall(rci);
        }
    }

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
    }
}
