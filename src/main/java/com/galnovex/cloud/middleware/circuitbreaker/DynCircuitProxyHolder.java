/*
 * Resolves one DynCircuitProxyHolderItf through MwLocator during class initialization, then hands
 * each newproxy request to that instance.
 */
package com.galnovex.cloud.middleware.circuitbreaker;

import com.galnovex.cloud.mw.MwLocator;

public class DynCircuitProxyHolder {
	private static DynCircuitProxyHolderItf toolsHolder = MwLocator.lookup(DynCircuitProxyHolderItf.class);

	public static <T> ICircuitBreakerProxy<T> newproxy() {
		return toolsHolder.newCircuitProxy();
	}
}
