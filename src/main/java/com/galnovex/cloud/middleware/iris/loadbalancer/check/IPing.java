/*
 * Contract for checking whether one load-balancer server is alive.
 */
package com.galnovex.cloud.middleware.iris.loadbalancer.check;

import com.galnovex.cloud.middleware.iris.loadbalancer.Server;

/** 
* @ClassName: IPing 
*/
public interface IPing {
    
    public boolean isAlive(Server server);
}
