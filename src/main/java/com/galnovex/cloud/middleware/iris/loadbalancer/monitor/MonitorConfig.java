/*
 * Holds a monitor name that cannot change. Outside code makes instances only through
 * builder(name).build(), because the constructor is private.
 */
package com.galnovex.cloud.middleware.iris.loadbalancer.monitor;

/**
 * 监控项配置
 */
public final class MonitorConfig {
    private final String name;

    private MonitorConfig(String name) {
        this.name = name;
    }

    public static Builder builder(String name) {
        return new Builder(name);
    }

    public String getName() {
        return name;
    }

    public static class Builder {
        private final String name;

        /**
         * This constructor is package-private, so code in other packages must start from the
         * static builder(name).
         */
        Builder(String name) {
            this.name = name;
        }

        public MonitorConfig build() {
            return new MonitorConfig(name);
        }
    }
}
