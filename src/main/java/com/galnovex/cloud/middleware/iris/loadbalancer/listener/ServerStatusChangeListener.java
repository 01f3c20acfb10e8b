/*
 * Callback contract for being told that the status of a collection of servers has changed.
 */
package com.galnovex.cloud.middleware.iris.loadbalancer.listener;

import com.galnovex.cloud.middleware.iris.loadbalancer.Server;

import java.util.Collection;

/** 
* @ClassName: ServerStatusChangeListener 
*/
public interface ServerStatusChangeListener {

    public void serverStatusChanged(Collection<Server> servers);
}
