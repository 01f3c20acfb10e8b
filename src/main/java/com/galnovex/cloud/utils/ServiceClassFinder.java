/*
 * Resolves class names with Class.forName and caches each success in a shared concurrent map;
 * failures are logged, wrapped in RuntimeException and not cached.
 */
package com.galnovex.cloud.utils;

import com.galnovex.cloud.middleware.model.ILogFactory;
import com.galnovex.cloud.middleware.model.ILogger;
import com.galnovex.cloud.mw.MwLocator;

import java.util.concurrent.ConcurrentHashMap;

public class ServiceClassFinder {
	private final static ILogger logger = MwLocator.lookup(ILogFactory.class).getLogger(ServiceClassFinder.class);
	private final static ConcurrentHashMap<String, Class<?>> CLASS_CACHE = new ConcurrentHashMap<>();

	public static Class<?> getClassByName(String clsName) {
		// A null name throws NullPointerException from the map before the try, so it is not
		// logged.
		Class<?> ret = CLASS_CACHE.get(clsName);
		if (null != ret)
			return ret;
		try {
			ret = Class.forName(clsName);
			CLASS_CACHE.put(clsName, ret);
		} catch (Exception e) {
			logger.error("类未找到.", e);
			throw new RuntimeException(e);
		}
		return ret;
	}
}
