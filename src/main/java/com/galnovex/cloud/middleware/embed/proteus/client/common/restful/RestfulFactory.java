/*
 * Each call looks up the holder bound to RestfulMgrImplHolderItf and asks it for a RestfulMgr
 * built with a new RetryStrategyRoundBin.
 */
package com.galnovex.cloud.middleware.embed.proteus.client.common.restful;

import com.galnovex.cloud.middleware.embed.proteus.client.common.restful.impl.RestfulMgrImplHolderItf;
import com.galnovex.cloud.middleware.embed.proteus.client.common.restful.retry.impl.RetryStrategyRoundBin;
import com.galnovex.cloud.mw.MwLocator;

public class RestfulFactory {
	public static RestfulMgr getRestfulMgrNomal() throws Exception {
		return MwLocator.lookup(RestfulMgrImplHolderItf.class).getInstance(new RetryStrategyRoundBin());
	}
}
