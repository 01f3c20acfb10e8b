/*
 * Keeps one BaseLoadBalancer per key, created with the given Eureka client the first time that key
 * is requested. Each new balancer is added to both a lookup map and a list, and creating one also
 * calls start on the shared LoadBalancerTask.TASK.
 */
package com.galnovex.cloud.middleware.iris.loadbalancer.factory;

import com.google.common.collect.Maps;
import com.netflix.discovery.EurekaClient;
import com.galnovex.cloud.middleware.iris.loadbalancer.BaseLoadBalancer;
import com.galnovex.cloud.middleware.iris.loadbalancer.LoadBalancerTask;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoadBalancerFactory {

	/**
	 * This concurrent map is read without a lock on the fast path.
	 */
	private static Map<String, BaseLoadBalancer> balancerMap = Maps.newConcurrentMap();

	private static List<BaseLoadBalancer> balancerList = new CopyOnWriteArrayList<>();

	public static BaseLoadBalancer getLoadBalancer(EurekaClient eurekaClient, String key) {

		// The unlocked check returns an existing balancer, and the repeat check under the lock
		// stops two threads with the same key from creating two balancers.
		if (balancerMap.containsKey(key))
			return balancerMap.get(key);

		// Interning makes every caller with an equal key string lock the same monitor.
		synchronized (key.intern()) {
			if (balancerMap.containsKey(key))
				return balancerMap.get(key);

			BaseLoadBalancer balancer = new BaseLoadBalancer(key, eurekaClient);
			balancerMap.put(key, balancer);

			balancerList.add(balancer);
			// This runs for every new balancer, and the task is shared by all of them.
			LoadBalancerTask.TASK.start();

			return balancer;
		}
	}

	public static List<BaseLoadBalancer> getBalancerList() {
		// Returns the live list, not a copy; because it is copy-on-write, iterating it sees a
		// snapshot.
		return balancerList;
	}
	
}
