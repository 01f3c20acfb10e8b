package com.galnovex.cloud.middleware.iris.loadbalancer;

import java.util.List;

/**
 * abstract logic of load balancing
 */
public abstract class AbstractLoadBalancer implements ILoadBalancer {
	/**
	 * 获取Server列表
	 * 
	 * @param serverGroup
	 *            分组
	 * @return Server列表
	 */
	public abstract List<Server> getServerList(ServerGroup serverGroup);

	/**
	 * a collection of internal server groups
	 */
	public enum ServerGroup {
		/**
		 * The enum only names the groups; each getServerList implementation decides which servers
		 * belong to each.
		 */
		ALL, STATUS_UP, STATUS_NOT_UP
	}
}
