/*
 * Starts service discovery by building Eureka client options with an access-key filter, copying
 * settings from AppRuntimeEnvironment into a ConfigBean, and calling InstanceManager.start with
 * both. Afterwards, if a "warmup" metainfo entry exists, a background thread looks up the listed
 * vipAddresses. stop does nothing.
 */
package com.galnovex.cloud.middleware.iris.discovery;

import com.netflix.discovery.DiscoveryClient;
import com.sun.jersey.api.client.filter.ClientFilter;
import com.galnovex.cloud.bean.ConfigBean;
import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.middleware.iris.IDiscoveryEngine;
import com.galnovex.cloud.servreg.client.AccessAuthClientFilter;

import java.util.ArrayList;
import java.util.List;

public class DiscoverEngineImpl implements IDiscoveryEngine {
    @Override
    public void start() {
        DiscoveryClient.DiscoveryClientOptionalArgs optionalArgs = new DiscoveryClient.DiscoveryClientOptionalArgs();
        List<ClientFilter> filters = new ArrayList<ClientFilter>();
        //认证过滤器
        filters.add(new AccessAuthClientFilter(AppRuntimeEnvironment.getAccessKey(), AppRuntimeEnvironment.getAccessSecret()));
        // The auth filter is added to the discovery client's registry requests.
        optionalArgs.setAdditionalFilters(filters);

        ConfigBean bean = new ConfigBean();
        bean.setAppCode(AppRuntimeEnvironment.getAppCode());
        bean.setContext(AppRuntimeEnvironment.getContext());
        // The secure port is not copied, so the bean keeps 443.
        bean.setPort(AppRuntimeEnvironment.getPort());
        bean.setSslEnabled(AppRuntimeEnvironment.isSslEnabled());

        // The warmup thread is created only after this returns.
        InstanceManager.start(optionalArgs, bean);
        final String warmup  = AppRuntimeEnvironment.getMetainfo("warmup");
        if(warmup != null){
            // "warmup" holds comma-separated vipAddresses. For "a,b" this makes ten lookups, five
            // rounds of two, each round followed by a 300 ms pause.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // There is no trimming, so "a, b" looks up " b" with its leading space.
                    String[] vipAddresss = warmup.split(",");
                    for (int i =0 ; i < 5; i++) {
                        for (String vipAddress : vipAddresss) {
                            // Failures are swallowed, so one bad vipAddress does not end the loop.
                            try{
                                InstanceManager.getInstanceInfo(vipAddress);
                            }catch (Throwable e){

                            }
                        }
                        //给一定暖机时间
                        try{
                            Thread.sleep(300);
                        }catch (Throwable e){}
                    }
                }
            }).start();
        }
    }
    @Override
    public void stop() {
    }

}
