package com.galnovex.cloud.middleware.iris.loadbalancer.monitor;

/** 
* @ClassName: NumericMonitor 
*/
public interface NumericMonitor<T extends Number> extends Monitor<T> {
}
