package com.galnovex.cloud.middleware.embed.proteus.client.common.restful.retry.impl;

import com.galnovex.cloud.middleware.embed.proteus.client.common.restful.core.UnreliableInterface;
import com.galnovex.cloud.middleware.embed.proteus.client.common.restful.retry.RetryStrategy;

/**
 * Tries the call up to retryTimes times (at least once), sleeping sleepSeconds after each
 * failure; the last failure is thrown.
 */
public class RetryStrategyRoundBin implements RetryStrategy {

    @Override
    public <T> T retry(UnreliableInterface callback, int retryTimes, int sleepSeconds) throws Exception {
        for (int i = 1; ; i++) {
            try {
                return callback.call();
            } catch (Exception e) {
                if (i >= retryTimes) {
                    throw e;
                }
                Thread.sleep(sleepSeconds * 1000L);
            }
        }
    }
}
