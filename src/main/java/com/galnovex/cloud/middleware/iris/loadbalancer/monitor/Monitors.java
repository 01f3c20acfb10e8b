package com.galnovex.cloud.middleware.iris.loadbalancer.monitor;

/** 
* @ClassName: Monitors 
*/
public final class Monitors {
	
	/**
     * Creates a new counter with the given name.
     */
    public static Counter newCounter(String name) {
        // Each call builds a new counter, so counters with the same name are never shared.
        return new BasicCounter(MonitorConfig.builder(name).build());
    }
}
