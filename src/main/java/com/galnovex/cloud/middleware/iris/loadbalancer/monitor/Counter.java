package com.galnovex.cloud.middleware.iris.loadbalancer.monitor;

/** 
* @ClassName: Counter 
*/
public interface Counter extends NumericMonitor<Number> {
    
    /**
     * Adds 1 to the counter. Following is an equivalent expression.
     * <pre style="code">
     *   increment(1L)
     * </pre>
     */
    void increment();

    /**
     * Adds n to the counter. If n is negative the counter will be decremented.
     *
     * @param amount
     *     Amount to add.
     */
    void increment(long amount);

    /**
     * Resets the accumulated count of this counter.
     */
    void reset();
}
