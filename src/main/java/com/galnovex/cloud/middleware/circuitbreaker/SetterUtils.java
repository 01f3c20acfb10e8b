/*
 * Translates a CCSetter into a Hystrix command setter, and InvocationHandlerImpl calls it again
 * for every proxied method call. Group, command and thread pool keys pick the circuit and pool the
 * command joins. Each nullable CCSetter field is copied only when set, so a null leaves the
 * Hystrix default in place. Command properties and thread pool properties go into two separate
 * default builders, and both are attached to the one setter that is returned.
 */
package com.galnovex.cloud.middleware.circuitbreaker;

import com.netflix.hystrix.HystrixCommand;
import com.netflix.hystrix.HystrixCommandGroupKey;
import com.netflix.hystrix.HystrixCommandKey;
import com.netflix.hystrix.HystrixCommandProperties;
import com.netflix.hystrix.HystrixThreadPoolKey;
import com.netflix.hystrix.HystrixThreadPoolProperties;

/**
 * 根据命令结构体，设置熔断器属性
 */
public class SetterUtils {

	/**根据命令结构体，设置熔断器属性，如果结构体中的某一个熔断器属性值为空，则不进行设置，使用hystrix默认配置
	 * @param setter 命令结构体
	 * @return 返回熔断器属性
	 */
	public static HystrixCommand.Setter makeSetter(CCSetter setter) {
		// The group key is applied with no null check, unlike every other field;
		// JdkDynamicCircuitBreakProxy fills it with the target's class name when the caller gives
		// no setter.
		HystrixCommand.Setter newsetter = HystrixCommand.Setter.withGroupKey(HystrixCommandGroupKey.Factory.asKey(setter.getGroupKey()));
		// A null command key leaves the choice of key to Hystrix.
		if (setter.getCommandKey() != null) {
			newsetter.andCommandKey(HystrixCommandKey.Factory.asKey(setter.getCommandKey()));
		}
		// When no thread pool key is given, Hystrix derives the pool from the group key, so
		// commands in one group share a pool.
		if (setter.getThreadPoolKey() != null) {
			newsetter.andThreadPoolKey(HystrixThreadPoolKey.Factory.asKey(setter.getThreadPoolKey()));
		}
		// These are defaults: properties configured externally for the same keys still override
		// them.
		HystrixCommandProperties.Setter commandPropertiesDefaults = HystrixCommandProperties.Setter();
		if (setter.getCircuitBreakerEnabled() != null) {
			commandPropertiesDefaults.withCircuitBreakerEnabled(setter.getCircuitBreakerEnabled());
		}
		// The circuit opens only when both limits are reached in one rolling window. With a
		// threshold of 50 and a request volume threshold of 20, for example, 20 calls with 10
		// failures trip it, while 19 calls that all fail do not.
		if (setter.getCircuitBreakerErrorThresholdPercentage() != null) {
			commandPropertiesDefaults.withCircuitBreakerErrorThresholdPercentage(setter.getCircuitBreakerErrorThresholdPercentage());
		}
		if (setter.getCircuitBreakerForceClosed() != null) {
			commandPropertiesDefaults.withCircuitBreakerForceClosed(setter.getCircuitBreakerForceClosed());
		}
		// Hystrix checks force-open before force-closed, so setting both true keeps the circuit
		// open.
		if (setter.getCircuitBreakerForceOpen() != null) {
			commandPropertiesDefaults.withCircuitBreakerForceOpen(setter.getCircuitBreakerForceOpen());
		}
		if (setter.getCircuitBreakerRequestVolumeThreshold() != null) {
			commandPropertiesDefaults.withCircuitBreakerRequestVolumeThreshold(setter.getCircuitBreakerRequestVolumeThreshold());
		}
		// Once the circuit is open, one trial call is let through after this many milliseconds,
		// and its outcome decides whether the circuit closes again.
		if (setter.getCircuitBreakerSleepWindowInMilliseconds() != null) {
			commandPropertiesDefaults.withCircuitBreakerSleepWindowInMilliseconds(setter.getCircuitBreakerSleepWindowInMilliseconds());
		}
		// Since isolation defaults to SEMAPHORE below, this limit caps concurrent calls unless
		// THREAD is chosen.
		if (setter.getExecutionIsolationSemaphoreMaxConcurrentRequests() != null) {
			commandPropertiesDefaults.withExecutionIsolationSemaphoreMaxConcurrentRequests(setter.getExecutionIsolationSemaphoreMaxConcurrentRequests());
		}
		// Interrupt flags matter only under THREAD isolation, where the call runs on a pool
		// thread.
		if (setter.getExecutionIsolationThreadInterruptOnTimeout() != null) {
			commandPropertiesDefaults.withExecutionIsolationThreadInterruptOnTimeout(setter.getExecutionIsolationThreadInterruptOnTimeout());
		}
		if (setter.getExecutionIsolationThreadInterruptOnFutureCancel() != null) {
			commandPropertiesDefaults.withExecutionIsolationThreadInterruptOnFutureCancel(setter.getExecutionIsolationThreadInterruptOnFutureCancel());
		}
		// With 1000, a call still running after one second is treated as failed and goes to the
		// fallback if there is one.
		if (setter.getExecutionTimeoutInMilliseconds() != null) {
			commandPropertiesDefaults.withExecutionTimeoutInMilliseconds(setter.getExecutionTimeoutInMilliseconds());
		}
		if (setter.getExecutionTimeoutEnabled() != null) {
			commandPropertiesDefaults.withExecutionTimeoutEnabled(setter.getExecutionTimeoutEnabled());
		}
		if (setter.getFallbackIsolationSemaphoreMaxConcurrentRequests() != null) {
			commandPropertiesDefaults.withFallbackIsolationSemaphoreMaxConcurrentRequests(setter.getFallbackIsolationSemaphoreMaxConcurrentRequests());
		}
		if (setter.getFallbackEnabled() != null) {
			commandPropertiesDefaults.withFallbackEnabled(setter.getFallbackEnabled());
		}
		if (setter.getMetricsHealthSnapshotIntervalInMilliseconds() != null) {
			commandPropertiesDefaults.withMetricsHealthSnapshotIntervalInMilliseconds(setter.getMetricsHealthSnapshotIntervalInMilliseconds());
		}
		if (setter.getMetricsRollingPercentileBucketSize() != null) {
			commandPropertiesDefaults.withMetricsRollingPercentileBucketSize(setter.getMetricsRollingPercentileBucketSize());
		}
		if (setter.getMetricsRollingPercentileEnabled() != null) {
			commandPropertiesDefaults.withMetricsRollingPercentileEnabled(setter.getMetricsRollingPercentileEnabled());
		}
		if (setter.getMetricsRollingPercentileWindowInMilliseconds() != null) {
			commandPropertiesDefaults.withMetricsRollingPercentileWindowInMilliseconds(setter.getMetricsRollingPercentileWindowInMilliseconds());
		}
		if (setter.getMetricsRollingPercentileWindowBuckets() != null) {
			commandPropertiesDefaults.withMetricsRollingPercentileWindowBuckets(setter.getMetricsRollingPercentileWindowBuckets());
		}
		// The command metrics window follows the same divisibility rule as the pool window further
		// down.
		if (setter.getMetricsRollingStatisticalWindowInMilliseconds() != null) {
			commandPropertiesDefaults.withMetricsRollingStatisticalWindowInMilliseconds(setter.getMetricsRollingStatisticalWindowInMilliseconds());
		}
		if (setter.getMetricsRollingStatisticalWindowBuckets() != null) {
			commandPropertiesDefaults.withMetricsRollingStatisticalWindowBuckets(setter.getMetricsRollingStatisticalWindowBuckets());
		}
		if (setter.getRequestCacheEnabled() != null) {
			commandPropertiesDefaults.withRequestCacheEnabled(setter.getRequestCacheEnabled());
		}
		if (setter.getRequestLogEnabled() != null) {
			commandPropertiesDefaults.withRequestLogEnabled(setter.getRequestLogEnabled());
		}
		// Isolation is SEMAPHORE unless THREAD is set explicitly, which differs from the Hystrix
		// THREAD default. The thread-pool settings below only take effect under THREAD.
		if (setter.getExecutionIsolationStrategy() != null && setter.getExecutionIsolationStrategy() == ExecutionIsolationStrategy.THREAD) {
			commandPropertiesDefaults.withExecutionIsolationStrategy(HystrixCommandProperties.ExecutionIsolationStrategy.THREAD);
		} else {
			commandPropertiesDefaults.withExecutionIsolationStrategy(HystrixCommandProperties.ExecutionIsolationStrategy.SEMAPHORE);
		}
		newsetter.andCommandPropertiesDefaults(commandPropertiesDefaults);
		HystrixThreadPoolProperties.Setter threadPoolPropertiesDefaults = HystrixThreadPoolProperties.defaultSetter();
		// The queue setting below is fixed when Hystrix creates the pool. The rejection threshold
		// can be changed later, but it only applies when the queue size is positive. With a queue
		// of 100 and a threshold of 50, calls are rejected once 50 are waiting.
		if (setter.getMaximumSize() != null) {
			threadPoolPropertiesDefaults.withMaximumSize(setter.getMaximumSize());
		}
		if (setter.getCoreSize() != null) {
			threadPoolPropertiesDefaults.withCoreSize(setter.getCoreSize());
		}
		if (setter.getKeepAliveTimeMinutes() != null) {
			threadPoolPropertiesDefaults.withKeepAliveTimeMinutes(setter.getKeepAliveTimeMinutes());
		}
		if (setter.getMaxQueueSize() != null) {
			threadPoolPropertiesDefaults.withMaxQueueSize(setter.getMaxQueueSize());
		}
		if (setter.getQueueSizeRejectionThreshold() != null) {
			threadPoolPropertiesDefaults.withQueueSizeRejectionThreshold(setter.getQueueSizeRejectionThreshold());
		}
		// This is always applied, unlike the nullable settings. While it is false, maximumSize is
		// ignored and the pool stays at coreSize.
		threadPoolPropertiesDefaults.withAllowMaximumSizeToDivergeFromCoreSize(setter.isAllowMaximumSizeToDivergeFromCoreSize());
		// Hystrix requires the window length to divide evenly by the bucket count: 10000 ms with
		// 10 buckets gives 1000 ms buckets, while 10000 ms with 3 buckets is rejected.
		if (setter.getRollingStatisticalWindowBuckets() != null) {
			threadPoolPropertiesDefaults.withMetricsRollingStatisticalWindowBuckets(setter.getRollingStatisticalWindowBuckets());
		}
		if (setter.getRollingStatisticalWindowInMilliseconds() != null) {
			threadPoolPropertiesDefaults.withMetricsRollingStatisticalWindowInMilliseconds(setter.getRollingStatisticalWindowInMilliseconds());
		}
		newsetter.andThreadPoolPropertiesDefaults(threadPoolPropertiesDefaults);
		// Hystrix caches properties by command key and pools by pool key once they are first used.
		// Later calls that pass different values for the same keys therefore do not change them.
		return newsetter;
	}

}
