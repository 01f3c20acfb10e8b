/*
 * Base monitor that stores a required configuration and routes the plain value read to poller
 * index zero.
 */
package com.galnovex.cloud.middleware.iris.loadbalancer.monitor;

import com.netflix.servo.util.Preconditions;

/** 
* @ClassName: AbstractMonitor 
*/
public abstract class AbstractMonitor<T> implements Monitor<T> {
    protected final MonitorConfig config;

    /**
     * Create an instance with the specified configuration.
     */
    protected AbstractMonitor(MonitorConfig config) {
        // A null config fails here, so getConfig never returns null.
        this.config = Preconditions.checkNotNull(config, "config");
    }

    /** {@inheritDoc} */
    @Override
    public MonitorConfig getConfig() {
        return config;
    }

    @Override
    public T getValue() {
        return getValue(0);
    }
}
