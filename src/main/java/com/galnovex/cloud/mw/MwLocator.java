/*
 * Turns a service interface into a proxy through its cached ServFactory stub, and rethrows any
 * creation failure as RuntimeException with the cause kept.
 */
package com.galnovex.cloud.mw;

import com.galnovex.cloud.mw.serv.ServFactory;
import com.galnovex.cloud.mw.serv.ServStub;

public class MwLocator {
	
	 public static <T> T lookup(Class<T> itf) {
		 ServStub serstub = ServFactory.getMeta(itf);
		 try {
			return (T) serstub.createProxy();
		} catch (Exception e) {			
			throw new RuntimeException(e.getMessage(),e);
		} 
     }
}
