/*
 * Wraps a registry instance record for the load balancer. Two servers are equal when their
 * instance ids match, and servers with no instance record, or with a null id, are equal only to
 * each other.
 */
package com.galnovex.cloud.middleware.iris.loadbalancer;

import com.netflix.appinfo.InstanceInfo;

/**
 * 负载均衡器中的一个服务实例, 按实例id判等
 */
public class Server {
    private final InstanceInfo instanceInfo;

    public Server(InstanceInfo instanceInfo) {
        this.instanceInfo = instanceInfo;
    }

    public InstanceInfo getInstanceInfo() {
        return instanceInfo;
    }

    private String getId() {
        return instanceInfo == null ? null : instanceInfo.getId();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Server)) {
            return false;
        }
        String id = getId();
        // A null id matches only another null id, and hashCode gives 0 for it, so servers that are
        // equal also hash alike.
        return id == null ? ((Server) obj).getId() == null : id.equals(((Server) obj).getId());
    }

    @Override
    public int hashCode() {
        String id = getId();
        return id == null ? 0 : id.hashCode();
    }
}
