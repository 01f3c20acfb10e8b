/*
 * Contract for running an IPing liveness check across an array of servers, returning boolean
 * results.
 */
package com.galnovex.cloud.middleware.iris.loadbalancer.check;

import com.galnovex.cloud.middleware.iris.loadbalancer.Server;

/** 
* @ClassName: IPingStrategy 
*/
public interface IPingStrategy {
    boolean[] pingServers(IPing ping, Server[] servers);
}
