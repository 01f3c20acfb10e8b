/*
 * A singleton that refreshes every balancer on one shared schedule. The first start creates the
 * executor, and every later run walks the balancer list.
 */
package com.galnovex.cloud.middleware.iris.loadbalancer;

import com.galnovex.cloud.middleware.iris.loadbalancer.factory.LoadBalancerFactory;
import com.galnovex.cloud.middleware.model.ILogFactory;
import com.galnovex.cloud.middleware.model.ILogger;
import com.galnovex.cloud.mw.MwLocator;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 一个守护线程, 每10秒刷新并心跳检查全部负载均衡器; start可重复调用, 只启动一次
 */
public enum LoadBalancerTask implements Runnable {
    TASK;

    private static final ILogger logger = MwLocator.lookup(ILogFactory.class).getLogger(LoadBalancerTask.class);
    private static final long INTERVAL_SECONDS = 10;

    private final AtomicBoolean started = new AtomicBoolean(false);

    public void start() {
        // The compare-and-set lets only one caller create the executor, even when start is called
        // concurrently.
        if (started.compareAndSet(false, true)) {
            ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "LoadBalancerTask");
                    // The thread is a daemon, so it never keeps the JVM alive on exit.
                    thread.setDaemon(true);
                    return thread;
                }
            });
            // The first run starts at once, and each later run starts 10 seconds after the
            // previous one ends, so slow pings stretch the period.
            executor.scheduleWithFixedDelay(this, 0, INTERVAL_SECONDS, TimeUnit.SECONDS);
        }
    }

    @Override
    public void run() {
        for (BaseLoadBalancer balancer : LoadBalancerFactory.getBalancerList()) {
            try {
                balancer.refresh();
            } catch (Throwable e) {
                logger.warn("load balancer refresh error: " + e.getMessage(), e);
            }
        }
    }
}
