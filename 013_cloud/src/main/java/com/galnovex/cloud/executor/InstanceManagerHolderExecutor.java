package com.galnovex.cloud.executor;

import com.galnovex.cloud.middleware.iris.discovery.InstanceManager;
import com.galnovex.cloud.utils.itf.InstanceManagerHolderItf;

public class InstanceManagerHolderExecutor implements InstanceManagerHolderItf {
    /**
     * Throws if InstanceManager.start has not run yet, because eurekaClient is still null.
     */
    public void offline() {
        InstanceManager.offline();
    }
}
