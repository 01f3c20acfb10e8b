/*
 * Supplies circuit-breaker proxy factories, returning a fresh JDK-dynamic-proxy based factory on
 * every call.
 */
package com.galnovex.cloud.middleware.circuitbreaker;

/**
 * 动态代理类实现，构造组件返回
 */
public class DynCircuitProxyExecutor implements DynCircuitProxyHolderItf {

    @Override
    public <T> ICircuitBreakerProxy<T> newCircuitProxy() {
        return new JdkDynamicCircuitBreakProxy<T>();
    }

}
