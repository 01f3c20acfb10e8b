/*
 * Defines a contract that runs an unreliable callback, retrying a configurable number of times
 * with a sleep between attempts.
 */
package com.galnovex.cloud.middleware.embed.proteus.client.common.restful.retry;

import com.galnovex.cloud.middleware.embed.proteus.client.common.restful.core.UnreliableInterface;

public interface RetryStrategy {
    /**
     * 将回调函数传入，进行可配置次数的失败重试。
     */
    <T> T retry(UnreliableInterface callback, int retryTimes, int sleepSeconds) throws Exception;
}
