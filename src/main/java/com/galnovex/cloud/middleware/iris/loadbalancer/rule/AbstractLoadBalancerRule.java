/*
 * Abstract base implementing IRule with no behaviour of its own, so concrete subclasses must still
 * provide choose.
 */
package com.galnovex.cloud.middleware.iris.loadbalancer.rule;

public abstract class AbstractLoadBalancerRule implements IRule {

    public AbstractLoadBalancerRule() {
    }
}
