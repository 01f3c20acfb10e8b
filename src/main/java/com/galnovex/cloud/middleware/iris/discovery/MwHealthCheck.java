package com.galnovex.cloud.middleware.iris.discovery;

import com.netflix.appinfo.HealthCheckHandler;
import com.netflix.appinfo.InstanceInfo;
import com.galnovex.cloud.mwclient.MwClientStartUp;

public class MwHealthCheck implements HealthCheckHandler {

    @Override
    public InstanceInfo.InstanceStatus getStatus(InstanceInfo.InstanceStatus currentStatus) {
        // This never reports DOWN itself. It returns UP once initialized, unless the instance was
        // taken offline (OUT_OF_SERVICE stays); until then it passes the current status through.
        if (MwClientStartUp.isInited() && currentStatus != InstanceInfo.InstanceStatus.OUT_OF_SERVICE) {
            return InstanceInfo.InstanceStatus.UP;
        }
        return currentStatus;
    }

}
