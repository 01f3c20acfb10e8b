/*
 * Wraps a target in a JDK proxy whose calls run through Hystrix commands, optionally with a
 * fallback class; the overloads without a setter use the target's class name as the command group.
 */
package com.galnovex.cloud.middleware.circuitbreaker;

import java.lang.reflect.Proxy;

/**
 * JDK动态代理类，target需实现接口
 */
public class JdkDynamicCircuitBreakProxy<T> implements ICircuitBreakerProxy<T> {

    public T createProxy(T target) {
        CCSetter setter = CCSetter.withGroup(target.getClass().getName());
        return createProxy(target, setter);
    }

    public T createProxy(T target, CCSetter setter) {
        InvocationHandlerImpl<T> handler = new InvocationHandlerImpl<>(target, setter);
        // Only interfaces declared directly by the target's class are proxied, so T must be one of
        // them or the erased cast fails at the caller's assignment.
        return (T) Proxy.newProxyInstance(target.getClass().getClassLoader(), target.getClass().getInterfaces(), handler);
    }

    public T createProxy(T target, Class<?> fallback) {
        CCSetter setter = CCSetter.withGroup(target.getClass().getName());
        return createProxy(target, fallback, setter);
    }

    public T createProxy(T target, Class<?> fallback, CCSetter setter) {
        InvocationHandlerImpl<T> handler = new InvocationHandlerImpl<>(target, fallback, setter);
        return (T) Proxy.newProxyInstance(target.getClass().getClassLoader(), target.getClass().getInterfaces(), handler);
    }
}
