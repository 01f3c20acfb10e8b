package com.galnovex.cloud.middleware.iris.loadbalancer;

import java.util.List;

/**
 * 负载均衡器
 */
public interface ILoadBalancer {

    /**
     * 选取一个实例, 没有可用实例时返回null
     */
    Server chooseServer(Object key);

    /**
     * 最近一次心跳检查可达的实例
     */
    List<Server> getReachableServers();

    /**
     * 注册中心中登记的全部实例
     */
    List<Server> getAllServers();
}
