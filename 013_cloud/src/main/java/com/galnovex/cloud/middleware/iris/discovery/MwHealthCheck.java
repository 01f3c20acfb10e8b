package com.galnovex.cloud.middleware.iris.discovery;

import com.netflix.appinfo.HealthCheckHandler;
import com.netflix.appinfo.InstanceInfo;
import com.galnovex.cloud.mwclient.MwClientStartUp;

public class MwHealthCheck implements HealthCheckHandler {

    @Override
    public InstanceInfo.InstanceStatus getStatus(InstanceInfo.InstanceStatus currentStatus) {
        // This never reports DOWN itself. It returns UP once initialized, and until then passes
        // the current status through.
        if (MwClientStartUp.isInited()) {
            return InstanceInfo.InstanceStatus.UP;
        }
        return currentStatus;
    }

}
