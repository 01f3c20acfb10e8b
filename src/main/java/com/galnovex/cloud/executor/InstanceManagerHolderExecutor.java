package com.galnovex.cloud.executor;

import com.galnovex.cloud.middleware.iris.discovery.InstanceManager;
import com.galnovex.cloud.utils.itf.InstanceManagerHolderItf;

public class InstanceManagerHolderExecutor implements InstanceManagerHolderItf {
    /**
     * Throws if neither InstanceManager.start has run nor a Spring Cloud EurekaClient bean exists.
     */
    public void offline() {
        InstanceManager.offline();
    }
}
