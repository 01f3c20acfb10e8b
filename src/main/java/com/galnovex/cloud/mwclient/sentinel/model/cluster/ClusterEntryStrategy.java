/*
 * Mutable holder for a description plus qps and threadCount values, read and written through plain
 * getters and setters or set up by one of two constructors.
 */
package com.galnovex.cloud.mwclient.sentinel.model.cluster;

public class ClusterEntryStrategy {
    
    private String desc;

    private Long qps;

    private Long threadCount;

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setThreadCount(Long threadCount) {
        this.threadCount = threadCount;
    }

    public void setQps(Long qps) {
        this.qps = qps;
    }

    public String getDesc() {
        return desc;
    }

    public Long getQps() {
        return qps;
    }

    public Long getThreadCount() {
        return threadCount;
    }

    /**
     * Starts both counters at 0L rather than null, so the getters return non-null numbers until a
     * setter passes null; the no-argument constructor below leaves all three fields null.
     */
    public ClusterEntryStrategy(String desc) {
        this.desc = desc;
        this.qps = 0L;
        this.threadCount = 0L;
    }

    public ClusterEntryStrategy() {}
    
}
