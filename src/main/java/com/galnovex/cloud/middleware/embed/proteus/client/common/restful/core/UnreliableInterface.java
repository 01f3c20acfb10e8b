package com.galnovex.cloud.middleware.embed.proteus.client.common.restful.core;

/**
 * <p>
 * 包装一个可能失败的调用，供请求失败重试使用。
 * </p>
 */
public interface UnreliableInterface {

    <T> T call() throws Exception;
}
