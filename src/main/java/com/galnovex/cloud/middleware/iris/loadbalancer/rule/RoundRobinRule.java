/*
 * Each call advances one counter shared by all threads and callers. The position therefore carries
 * across calls even when the size of the candidate list changes between them.
 */
package com.galnovex.cloud.middleware.iris.loadbalancer.rule;

import com.galnovex.cloud.middleware.iris.loadbalancer.ILoadBalancer;
import com.galnovex.cloud.middleware.iris.loadbalancer.Server;
import com.netflix.appinfo.InstanceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 在可达实例中轮询; 尚无可达实例时在注册为UP的实例中轮询
 */
public class RoundRobinRule extends AbstractLoadBalancerRule {
    private final AtomicInteger next = new AtomicInteger();

    @Override
    public Server choose(ILoadBalancer lb, Object key) {
        List<Server> servers = lb.getReachableServers();
        if (servers.isEmpty()) {
            servers = new ArrayList<>();
            for (Server server : lb.getAllServers()) {
                if (server.getInstanceInfo().getStatus() == InstanceInfo.InstanceStatus.UP) {
                    servers.add(server);
                }
            }
        }
        if (servers.isEmpty()) {
            return null;
        }
        // Masking the sign bit keeps the index non-negative after the counter wraps. At
        // Integer.MIN_VALUE the mask gives 0, so with 3 servers the pick is 0 % 3 = 0; a counter
        // of 7 picks index 1.
        return servers.get((next.getAndIncrement() & Integer.MAX_VALUE) % servers.size());
    }
}
