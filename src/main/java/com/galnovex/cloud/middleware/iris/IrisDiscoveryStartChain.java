/*
 * Starts the discovery engine during middleware start-up unless the app's metainfo marks discovery
 * as Spring Cloud, then hands the request on to the rest of the start chain.
 */
package com.galnovex.cloud.middleware.iris;

import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.mwclient.itf.IMwStarting;
import com.galnovex.cloud.plugin.InvokeChain;
import com.galnovex.cloud.plugin.InvokeRequest;
import com.galnovex.cloud.plugin.InvokeResponse;
import com.galnovex.cloud.utils.StringUtils;

public class IrisDiscoveryStartChain implements IMwStarting {
    /**
     * 启动discovery链
     */
    @Override
    public void run(InvokeRequest request, InvokeResponse response, InvokeChain chain) {
        // The metainfo value is compared ignoring case, so "SpringCloud" or "SPRINGCLOUD" also
        // skip the engine start.
        boolean inSpringCloud = StringUtils.equalsIgnoreCase("springcloud",
            AppRuntimeEnvironment.getMetainfo("discovery"));
        // 在spring cloud中不启动发现服务
        if (!inSpringCloud) {
            // 启动发现服务
            MwLocator.lookup(IDiscoveryEngine.class).start();
        }
        // This runs in both cases, so skipping discovery never stops the later start-up steps.
        chain.run(request, response, chain);
    }

    /**
     * 顺序默认是0
     */
    @Override
    public int order() {
        return 0;
    }

    /**
     * 插件名称
     */
    @Override
    public String getPluginName() {
        return IrisDiscoveryStartChain.class.getSimpleName();
    }
}
