/*
 * Static entry point that returns the proxy builder DynCircuitProxyHolder.newproxy supplies, typed
 * by the caller.
 */
package com.galnovex.cloud.middleware.circuitbreaker;

public class CirCuitBreakerProxyFactory {
	public static <T> ICircuitBreakerProxy<T> createCircuitBreakerProxy(){
		return DynCircuitProxyHolder.newproxy();
	}
}
