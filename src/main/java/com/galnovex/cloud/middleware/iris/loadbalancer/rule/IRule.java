/*
 * Declares the single rule contract: pick one Server from the given ILoadBalancer, using a
 * caller-supplied key.
 */
package com.galnovex.cloud.middleware.iris.loadbalancer.rule;

import com.galnovex.cloud.middleware.iris.loadbalancer.ILoadBalancer;
import com.galnovex.cloud.middleware.iris.loadbalancer.Server;

public interface IRule {

    public Server choose(ILoadBalancer lb, Object key);
}
