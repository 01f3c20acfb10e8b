/*
 * Keeps two lists per key: every registered instance, and the ones the last check found reachable.
 * The constructor fills the first list at once. LoadBalancerTask calls refresh to rebuild both
 * lists, markInstance drops one instance from the reachable list, and RoundRobinRule reads both
 * lists through the getters when choosing.
 */
package com.galnovex.cloud.middleware.iris.loadbalancer;

import com.galnovex.cloud.middleware.iris.loadbalancer.check.IPing;
import com.galnovex.cloud.middleware.iris.loadbalancer.check.IPingStrategy;
import com.galnovex.cloud.middleware.iris.loadbalancer.check.MetricDiscoveryPing;
import com.galnovex.cloud.middleware.iris.loadbalancer.rule.IRule;
import com.galnovex.cloud.middleware.iris.loadbalancer.rule.RoundRobinRule;
import com.galnovex.cloud.middleware.model.ILogFactory;
import com.galnovex.cloud.middleware.model.ILogger;
import com.galnovex.cloud.mw.MwLocator;
import com.netflix.appinfo.InstanceInfo;
import com.netflix.discovery.EurekaClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一个 appCode-providerId 键的负载均衡器: 实例取自Eureka客户端, 由LoadBalancerTask定时刷新并心跳检查,
 * 由IRule在可达实例中选取, 尚无可达实例时在注册为UP的实例中选取.
 */
public class BaseLoadBalancer extends AbstractLoadBalancer {
    private static final ILogger logger = MwLocator.lookup(ILogFactory.class).getLogger(BaseLoadBalancer.class);

    private final String key;
    private final EurekaClient eurekaClient;
    /**
     * The ping is handed this balancer in the constructor, so it can see the balancer's instances.
     */
    private final MetricDiscoveryPing ping = new MetricDiscoveryPing();
    private final IPingStrategy pingStrategy = new SerialPingStrategy();
    private final IRule rule = new RoundRobinRule();

    /**
     * Both lists are unmodifiable and replaced whole, never edited, so readers take them without a
     * lock.
     */
    private volatile List<Server> allServers = Collections.emptyList();
    private volatile List<Server> upServers = Collections.emptyList();

    public BaseLoadBalancer(String key, EurekaClient eurekaClient) {
        this.key = key;
        this.eurekaClient = eurekaClient;
        ping.setLb(this);
        // 先同步取一次实例列表, 心跳检查留给LoadBalancerTask
        updateServerList();
    }

    public Server chooseServer(Object key) {
        return rule.choose(this, key);
    }

    /**
     * 将该实例移出可达列表, 直到下一次心跳检查
     */
    public synchronized void markInstance(InstanceInfo instance) {
        // Copy, edit and swap, so readers never see a half-changed list. The removal relies on
        // Server.equals to match the instance.
        List<Server> up = new ArrayList<>(upServers);
        up.remove(new Server(instance));
        upServers = Collections.unmodifiableList(up);
    }

    /**
     * 由LoadBalancerTask调用: 重新读取实例列表并逐个心跳检查
     */
    public void refresh() {
        // Reading the instances and pinging them happen outside the lock, because pings can be
        // slow.
        Server[] servers = updateServerList().toArray(new Server[0]);
        // alive[i] belongs to servers[i], since both arrays share the same index.
        boolean[] alive = pingStrategy.pingServers(ping, servers);
        List<Server> up = new ArrayList<>();
        for (int i = 0; i < servers.length; i++) {
            if (alive[i]) {
                up.add(servers[i]);
            }
        }
        // Locking on the same object as markInstance stops the two writes from interleaving. A
        // mark made during the pings is replaced by this fresh result.
        synchronized (this) {
            upServers = Collections.unmodifiableList(up);
        }
    }

    private List<Server> updateServerList() {
        List<Server> servers = new ArrayList<>();
        // Without a Eureka client, both lists stay empty.
        if (eurekaClient != null) {
            // The key is looked up as a non-secure VIP address, which is the appCode-providerId
            // name that instances register.
            for (InstanceInfo instance : eurekaClient.getInstancesByVipAddress(key, false)) {
                servers.add(new Server(instance));
            }
        }
        allServers = Collections.unmodifiableList(servers);
        return allServers;
    }

    @Override
    public List<Server> getReachableServers() {
        return upServers;
    }

    @Override
    public List<Server> getAllServers() {
        return allServers;
    }

    @Override
    public List<Server> getServerList(ServerGroup serverGroup) {
        if (serverGroup == ServerGroup.STATUS_UP) {
            return upServers;
        }
        if (serverGroup == ServerGroup.STATUS_NOT_UP) {
            // This list is rebuilt on every call: all instances minus the reachable ones.
            List<Server> notUp = new ArrayList<>(allServers);
            notUp.removeAll(upServers);
            return notUp;
        }
        // Any other group, including null, gets every registered instance.
        return allServers;
    }

    /**
     * 逐个检查, 检查抛出异常的实例视为不可达
     */
    private static class SerialPingStrategy implements IPingStrategy {
        @Override
        public boolean[] pingServers(IPing ping, Server[] servers) {
            // Entries default to false, so an instance whose check throws counts as unreachable.
            boolean[] results = new boolean[servers.length];
            for (int i = 0; i < servers.length; i++) {
                try {
                    results[i] = ping.isAlive(servers[i]);
                } catch (Exception e) {
                    logger.warn("ping error: " + e.getMessage(), e);
                }
            }
            return results;
        }
    }
}
