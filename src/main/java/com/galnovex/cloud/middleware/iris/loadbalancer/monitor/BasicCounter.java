/*
 * Keeps a running long total that any thread can increment, add to or reset, with each change made
 * atomically on one shared value.
 */
package com.galnovex.cloud.middleware.iris.loadbalancer.monitor;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 线程安全的计数器
 */
public class BasicCounter extends AbstractMonitor<Number> implements Counter {
    private final AtomicLong count = new AtomicLong();

    public BasicCounter(MonitorConfig config) {
        super(config);
    }

    @Override
    public void increment() {
        count.incrementAndGet();
    }

    @Override
    public void increment(long amount) {
        // A negative amount lowers the total; going past Long.MAX_VALUE wraps it to negative.
        count.addAndGet(amount);
    }

    @Override
    public void reset() {
        count.set(0);
    }

    @Override
    public Number getValue(int pollerIndex) {
        // The poller index is ignored, so every poller sees the same total, and reading it does
        // not reset it.
        return count.get();
    }
}
