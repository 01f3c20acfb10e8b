/*
 * Runs when the bean factory is post-processed. For each remote call entry it registers a proxy
 * singleton for the named interface when the entry's app is known, is not the current app, and no
 * bean definition already has a class implementing that interface. An RpcMock annotation with a
 * serviceIp makes the proxy send its calls to that IP.
 */
package com.galnovex.cloud.middleware.rpc;

import com.galnovex.cloud.bean.AppInfo;
import com.galnovex.cloud.bean.RemoteCallInfo;
import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.reqservice.IAppInfoLookupService;
import com.galnovex.cloud.reqservice.IRemoteCallInfoManagerService;
import com.galnovex.cloud.utils.StringUtils;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

public class RPCStubBeanFactoryPostProcessor implements BeanFactoryPostProcessor {

    private static final Logger logger = LoggerFactory.getLogger(RPCStubBeanFactoryPostProcessor.class);

    public RPCStubBeanFactoryPostProcessor() {
    }

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory configurableListableBeanFactory) throws BeansException {
        // Reads the entries that RPCBeanFactory constructors registered with the same service.
        Collection<RemoteCallInfo> rcis = MwLocator.lookup(IRemoteCallInfoManagerService.class).getAllRemoteCallInfo();
        Class<?> serviceInterface = null;
        for (RemoteCallInfo rci : rcis) {
            try {
                // A class that cannot be loaded is logged and that entry skipped; the loop
                // continues with the rest.
                serviceInterface = Class.forName(rci.getClassName());
                RpcMock rpcMock =serviceInterface.getAnnotation(RpcMock.class);
                AppInfo appInfo = MwLocator.lookup(IAppInfoLookupService.class).getAppBean(rci.getAppUniqName());
                //当前app 没有在开发者中心创建，不注册代理
                if (appInfo == null) {
                    // Only logged; with a null appInfo the entry gets no proxy.
                    logger.error("App:" + rci.getAppUniqName()+" don't create in galnovex developer center. it will lead to spring create bean error!!!");
                }
                //注册代理
                if (appInfo != null && !appInfo.isCurrentApp()) {
                    //扫描远程接口是否已经存在implements类，存在则不注册代理
                    String[] beanDefNames = configurableListableBeanFactory.getBeanDefinitionNames();
                    // A definition whose class name is null or cannot be loaded makes
                    // Class.forName throw and is skipped, so beans made by factory methods do not
                    // count as implementations.
                    boolean isExist = false;
                    for (String beanDefName : beanDefNames) {
                        String beanClassName = configurableListableBeanFactory.getBeanDefinition(beanDefName).getBeanClassName();
                        Class<?> beanClass;
                        try {
                            beanClass = Class.forName(beanClassName);
                        } catch (Exception ignored) {
                            continue;
                        }
                        // isAssignableFrom matches the interface itself and any class implementing
                        // it.
                        if (null != beanClass && serviceInterface.isAssignableFrom(beanClass)) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        RPCStubBeanFactory rpcStubBeanFactory = new RPCStubBeanFactory(appInfo.getAppCode(), appInfo.getProviderId(),
                                rci.getAlias(), serviceInterface);
                        // A blank serviceIp in the annotation leaves the proxy without a fixed IP.
                        if (rpcMock != null && StringUtils.isNotBlank(rpcMock.serviceIp())){
                            rpcStubBeanFactory.setServiceIp(rpcMock.serviceIp());
                        }
                        // Called by hand because this factory is never managed by Spring, and
                        // getObject returns null before this call.
                        rpcStubBeanFactory.afterPropertiesSet();
                        // The proxy itself, not its factory, is registered under the interface's
                        // name passed through uncapitalize.
                        configurableListableBeanFactory.registerSingleton(StringUtils.uncapitalize(serviceInterface.getName()), rpcStubBeanFactory.getObject());

                    }
                }
            }catch (ClassNotFoundException e){
                logger.error(e.getMessage(),e);
            }
        }
    }

}
