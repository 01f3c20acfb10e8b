/*
 * Callback contract notified when the server list changes, receiving both the previous list and
 * the new list.
 */
package com.galnovex.cloud.middleware.iris.loadbalancer.listener;

import com.galnovex.cloud.middleware.iris.loadbalancer.Server;

import java.util.List;

/** 
* @ClassName: ServerListChangeListener 
*/
public interface ServerListChangeListener {
    
    public void serverListChanged(List<Server> oldList, List<Server> newList);
}
