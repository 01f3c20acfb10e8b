package com.galnovex.cloud.middleware.iris.loadbalancer.monitor;

/** 
* @ClassName: Monitor 
*/
public interface Monitor<T> {
    
    /**
     * Returns the current value for the given poller index.
     */
    T getValue(int pollerIndex);

    /**
     * Returns the last value sampled from a timer or the current value of the
     * counter without resetting it.
     */
    T getValue();

    /** Returns the configuration used for this instance. */
    MonitorConfig getConfig();
}
