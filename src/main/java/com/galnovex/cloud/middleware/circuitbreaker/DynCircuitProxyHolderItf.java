/*
 * Contract that DynCircuitProxyHolder looks up; its annotation names an implementation class and
 * sets singleton to true.
 */
package com.galnovex.cloud.middleware.circuitbreaker;

import com.galnovex.cloud.mw.serv.Implement;

@Implement(value = "com.galnovex.cloud.middleware.circuitbreaker.DynCircuitProxyExecutor", singleton = true)
public interface DynCircuitProxyHolderItf {

	<T> ICircuitBreakerProxy<T> newCircuitProxy();

}
