/*
 * Implement binds this contract to a holder class with singleton=false, so lookups are not shared
 * as one instance.
 */
package com.galnovex.cloud.middleware.embed.proteus.client.common.restful.impl;

import com.galnovex.cloud.middleware.embed.proteus.client.common.restful.RestfulMgr;
import com.galnovex.cloud.middleware.embed.proteus.client.common.restful.retry.RetryStrategy;
import com.galnovex.cloud.mw.serv.Implement;

@Implement(value="com.galnovex.cloud.middleware.embed.proteus.client.common.restful.impl.RestfulMgrImplHolder",singleton=false)
public interface RestfulMgrImplHolderItf extends RestfulMgr {
    /**
     * Returns a RestfulMgr that uses the given RetryStrategy; RestfulFactory passes a fresh
     * RetryStrategyRoundBin.
     */
    RestfulMgr getInstance(RetryStrategy retryStrategy);
}
