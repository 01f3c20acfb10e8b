package com.galnovex.cloud.middleware.circuitbreaker;

/**
 * Overloads without ccSetter or fallback leave those choices to the implementation.
 */
public interface ICircuitBreakerProxy<T> {
    @SuppressWarnings("unchecked")
    T createProxy(final T target);

    @SuppressWarnings("unchecked")
    T createProxy(final T target, CCSetter ccSetter);

    @SuppressWarnings("unchecked")
    T createProxy(final T target, Class<?> fallback);

    @SuppressWarnings("unchecked")
    T createProxy(final T target, Class<?> fallback, CCSetter ccSetter);
}
