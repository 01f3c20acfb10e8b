package com.galnovex.cloud.middleware.iris.loadbalancer.check;

/**
 * 负载均衡器使用的心跳检查
 */
public abstract class AbstractLoadBalancerPing implements IPing {
}
