/*
 * Collects the settings for one circuit-breaker command in a single mutable object that is filled
 * by chained calls. Each and* method stores its argument in the matching field and returns the
 * same instance, so a caller can start from withGroup and keep chaining, and each get* or is*
 * method reads that field back. Nothing here validates, links or copies the values: a setter
 * stores null, zero or negative input exactly as given, and calling the same setter again
 * overwrites the earlier value. Most fields start as null, but the isolation strategy starts as
 * SEMAPHORE and the diverge flag starts as false.
 */
package com.galnovex.cloud.middleware.circuitbreaker;

/**
 * Only the implicit no-argument constructor exists, so an instance made with new has every key
 * unset. withGroup is the shortcut that fills groupKey first.
 */
public class CCSetter {
	/**
	 * The three keys are plain strings with no default, so each getter returns null until its key
	 * is set.
	 */
	private String groupKey;
	private String commandKey;
	private String threadPoolKey;

	/**
	 * Boxed Boolean and Integer fields let each setting stay null when the caller never set it,
	 * which a primitive field could not do. Unboxing such a getter's result into boolean or int
	 * throws NullPointerException while the field is null.
	 */
	private Boolean circuitBreakerEnabled = null;
	/**
	 * No range check is applied, so a value such as 150 or -1 is stored and returned unchanged.
	 */
	private Integer circuitBreakerErrorThresholdPercentage = null;
	private Boolean circuitBreakerForceClosed = null;
	private Boolean circuitBreakerForceOpen = null;
	private Integer circuitBreakerRequestVolumeThreshold = null;
	private Integer circuitBreakerSleepWindowInMilliseconds = null;
	private Integer executionIsolationSemaphoreMaxConcurrentRequests = null;
	/**
	 * Unlike its neighbours, this field has a non-null default, so a fresh instance reports
	 * SEMAPHORE. Passing null to andExecutionIsolationStrategy replaces that default with null.
	 */
	private ExecutionIsolationStrategy executionIsolationStrategy = ExecutionIsolationStrategy.SEMAPHORE;
	private Boolean executionIsolationThreadInterruptOnTimeout = null;
	private Boolean executionIsolationThreadInterruptOnFutureCancel = null;
	private Integer executionTimeoutInMilliseconds = null;
	private Boolean executionTimeoutEnabled = null;
	private Integer fallbackIsolationSemaphoreMaxConcurrentRequests= null;
	private Boolean fallbackEnabled = null;
	private Integer metricsHealthSnapshotIntervalInMilliseconds= null;
	private Integer metricsRollingPercentileBucketSize= null;
	private Boolean metricsRollingPercentileEnabled= null;
	private Integer metricsRollingPercentileWindowInMilliseconds= null;
	private Integer metricsRollingPercentileWindowBuckets= null;
	private Integer metricsRollingStatisticalWindowInMilliseconds= null;
	private Integer metricsRollingStatisticalWindowBuckets= null;
	private Boolean requestCacheEnabled= null;
	private Boolean requestLogEnabled= null;

	/**
	 * This second block of settings is sized by pool and queue names. The setters do not check one
	 * value against another: andMaximumSize(5) after andCoreSize(10) keeps both values as given.
	 */
	private Integer coreSize= null;
	private Integer maximumSize= null;
	private Integer keepAliveTimeMinutes= null;
	private Integer maxQueueSize= null;
	private Integer queueSizeRejectionThreshold= null;
	/**
	 * This is a primitive boolean, so unlike the fields around it, it can never be null. It reads
	 * false until andAllowMaximumSizeToDivergeFromCoreSize(true) is called.
	 */
	private boolean allowMaximumSizeToDivergeFromCoreSize = false;
	private Integer rollingStatisticalWindowInMilliseconds= null;
	private Integer rollingStatisticalWindowBuckets= null;

	public String getGroupKey() {
		return groupKey;
	}

	/**
	 * Every and* method follows the same pattern: assign the field, then return this. Because the
	 * same instance comes back, a chain such as withGroup("g").andCommandKey("c").andCoreSize(10)
	 * changes one object, and any earlier reference to that object sees the changes.
	 */
	public CCSetter andGroupKey(String groupKey) {
		this.groupKey = groupKey;
		return this;
	}

	public String getCommandKey() {
		return commandKey;
	}

	public CCSetter andCommandKey(String commandKey) {
		this.commandKey = commandKey;
		return this;
	}

	public String getThreadPoolKey() {
		return threadPoolKey;
	}

	public CCSetter andThreadPoolKey(String threadPoolKey) {
		this.threadPoolKey = threadPoolKey;
		return this;
	}

	/**
	 * The stored wrapper is returned as is, so the result is null until andCircuitBreakerEnabled
	 * is called, or after it is called with null.
	 */
	public Boolean getCircuitBreakerEnabled() {
		return circuitBreakerEnabled;
	}

	public CCSetter andCircuitBreakerEnabled(Boolean circuitBreakerEnabled) {
		this.circuitBreakerEnabled = circuitBreakerEnabled;
		return this;
	}

	public Integer getCircuitBreakerErrorThresholdPercentage() {
		return circuitBreakerErrorThresholdPercentage;
	}

	public CCSetter andCircuitBreakerErrorThresholdPercentage(Integer circuitBreakerErrorThresholdPercentage) {
		this.circuitBreakerErrorThresholdPercentage = circuitBreakerErrorThresholdPercentage;
		return this;
	}

	public Boolean getCircuitBreakerForceClosed() {
		return circuitBreakerForceClosed;
	}

	public CCSetter andCircuitBreakerForceClosed(Boolean circuitBreakerForceClosed) {
		this.circuitBreakerForceClosed = circuitBreakerForceClosed;
		return this;
	}

	public Boolean getCircuitBreakerForceOpen() {
		return circuitBreakerForceOpen;
	}

	public CCSetter andCircuitBreakerForceOpen(Boolean circuitBreakerForceOpen) {
		this.circuitBreakerForceOpen = circuitBreakerForceOpen;
		return this;
	}

	public Integer getCircuitBreakerRequestVolumeThreshold() {
		return circuitBreakerRequestVolumeThreshold;
	}

	public CCSetter andCircuitBreakerRequestVolumeThreshold(Integer circuitBreakerRequestVolumeThreshold) {
		this.circuitBreakerRequestVolumeThreshold = circuitBreakerRequestVolumeThreshold;
		return this;
	}

	public Integer getCircuitBreakerSleepWindowInMilliseconds() {
		return circuitBreakerSleepWindowInMilliseconds;
	}

	public CCSetter andCircuitBreakerSleepWindowInMilliseconds(Integer circuitBreakerSleepWindowInMilliseconds) {
		this.circuitBreakerSleepWindowInMilliseconds = circuitBreakerSleepWindowInMilliseconds;
		return this;
	}

	/**
	 * No relation to fallbackIsolationSemaphoreMaxConcurrentRequests is enforced; the two counts
	 * are stored and read independently.
	 */
	public Integer getExecutionIsolationSemaphoreMaxConcurrentRequests() {
		return executionIsolationSemaphoreMaxConcurrentRequests;
	}

	public CCSetter andExecutionIsolationSemaphoreMaxConcurrentRequests(
			Integer executionIsolationSemaphoreMaxConcurrentRequests) {
		this.executionIsolationSemaphoreMaxConcurrentRequests = executionIsolationSemaphoreMaxConcurrentRequests;
		return this;
	}

	public ExecutionIsolationStrategy getExecutionIsolationStrategy() {
		return executionIsolationStrategy;
	}

	public CCSetter andExecutionIsolationStrategy(ExecutionIsolationStrategy executionIsolationStrategy) {
		this.executionIsolationStrategy = executionIsolationStrategy;
		return this;
	}

	public Boolean getExecutionIsolationThreadInterruptOnTimeout() {
		return executionIsolationThreadInterruptOnTimeout;
	}

	public CCSetter andExecutionIsolationThreadInterruptOnTimeout(Boolean executionIsolationThreadInterruptOnTimeout) {
		this.executionIsolationThreadInterruptOnTimeout = executionIsolationThreadInterruptOnTimeout;
		return this;
	}

	public Boolean getExecutionIsolationThreadInterruptOnFutureCancel() {
		return executionIsolationThreadInterruptOnFutureCancel;
	}

	public CCSetter andExecutionIsolationThreadInterruptOnFutureCancel(
			Boolean executionIsolationThreadInterruptOnFutureCancel) {
		this.executionIsolationThreadInterruptOnFutureCancel = executionIsolationThreadInterruptOnFutureCancel;
		return this;
	}

	public Integer getExecutionTimeoutInMilliseconds() {
		return executionTimeoutInMilliseconds;
	}

	public CCSetter andExecutionTimeoutInMilliseconds(Integer executionTimeoutInMilliseconds) {
		this.executionTimeoutInMilliseconds = executionTimeoutInMilliseconds;
		return this;
	}

	public Boolean getExecutionTimeoutEnabled() {
		return executionTimeoutEnabled;
	}

	public CCSetter andExecutionTimeoutEnabled(Boolean executionTimeoutEnabled) {
		this.executionTimeoutEnabled = executionTimeoutEnabled;
		return this;
	}

	public Integer getFallbackIsolationSemaphoreMaxConcurrentRequests() {
		return fallbackIsolationSemaphoreMaxConcurrentRequests;
	}

	public CCSetter andFallbackIsolationSemaphoreMaxConcurrentRequests(
			Integer fallbackIsolationSemaphoreMaxConcurrentRequests) {
		this.fallbackIsolationSemaphoreMaxConcurrentRequests = fallbackIsolationSemaphoreMaxConcurrentRequests;
		return this;
	}

	public Boolean getFallbackEnabled() {
		return fallbackEnabled;
	}

	public CCSetter andFallbackEnabled(Boolean fallbackEnabled) {
		this.fallbackEnabled = fallbackEnabled;
		return this;
	}

	public Integer getMetricsHealthSnapshotIntervalInMilliseconds() {
		return metricsHealthSnapshotIntervalInMilliseconds;
	}

	public CCSetter andMetricsHealthSnapshotIntervalInMilliseconds(
			Integer metricsHealthSnapshotIntervalInMilliseconds) {
		this.metricsHealthSnapshotIntervalInMilliseconds = metricsHealthSnapshotIntervalInMilliseconds;
		return this;
	}

	public Integer getMetricsRollingPercentileBucketSize() {
		return metricsRollingPercentileBucketSize;
	}

	public CCSetter andMetricsRollingPercentileBucketSize(Integer metricsRollingPercentileBucketSize) {
		this.metricsRollingPercentileBucketSize = metricsRollingPercentileBucketSize;
		return this;
	}

	public Boolean getMetricsRollingPercentileEnabled() {
		return metricsRollingPercentileEnabled;
	}

	public CCSetter andMetricsRollingPercentileEnabled(Boolean metricsRollingPercentileEnabled) {
		this.metricsRollingPercentileEnabled = metricsRollingPercentileEnabled;
		return this;
	}

	public Integer getMetricsRollingPercentileWindowInMilliseconds() {
		return metricsRollingPercentileWindowInMilliseconds;
	}

	public CCSetter andMetricsRollingPercentileWindowInMilliseconds(
			Integer metricsRollingPercentileWindowInMilliseconds) {
		this.metricsRollingPercentileWindowInMilliseconds = metricsRollingPercentileWindowInMilliseconds;
		return this;
	}

	public Integer getMetricsRollingPercentileWindowBuckets() {
		return metricsRollingPercentileWindowBuckets;
	}

	public CCSetter andMetricsRollingPercentileWindowBuckets(Integer metricsRollingPercentileWindowBuckets) {
		this.metricsRollingPercentileWindowBuckets = metricsRollingPercentileWindowBuckets;
		return this;
	}

	/**
	 * This field is stored separately from rollingStatisticalWindowInMilliseconds further down, so
	 * setting one leaves the other null.
	 */
	public Integer getMetricsRollingStatisticalWindowInMilliseconds() {
		return metricsRollingStatisticalWindowInMilliseconds;
	}

	public CCSetter andMetricsRollingStatisticalWindowInMilliseconds(
			Integer metricsRollingStatisticalWindowInMilliseconds) {
		this.metricsRollingStatisticalWindowInMilliseconds = metricsRollingStatisticalWindowInMilliseconds;
		return this;
	}

	public Integer getMetricsRollingStatisticalWindowBuckets() {
		return metricsRollingStatisticalWindowBuckets;
	}

	public CCSetter andMetricsRollingStatisticalWindowBuckets(Integer metricsRollingStatisticalWindowBuckets) {
		this.metricsRollingStatisticalWindowBuckets = metricsRollingStatisticalWindowBuckets;
		return this;
	}

	public Boolean getRequestCacheEnabled() {
		return requestCacheEnabled;
	}

	public CCSetter andRequestCacheEnabled(Boolean requestCacheEnabled) {
		this.requestCacheEnabled = requestCacheEnabled;
		return this;
	}

	public Boolean getRequestLogEnabled() {
		return requestLogEnabled;
	}

	public CCSetter andRequestLogEnabled(Boolean requestLogEnabled) {
		this.requestLogEnabled = requestLogEnabled;
		return this;
	}

	public Integer getCoreSize() {
		return coreSize;
	}

	public CCSetter andCoreSize(Integer coreSize) {
		this.coreSize = coreSize;
		return this;
	}

	public Integer getMaximumSize() {
		return maximumSize;
	}

	public CCSetter andMaximumSize(Integer maximumSize) {

		this.maximumSize = maximumSize;
		return this;
	}

	public Integer getKeepAliveTimeMinutes() {
		return keepAliveTimeMinutes;
	}

	public CCSetter andKeepAliveTimeMinutes(Integer keepAliveTimeMinutes) {
		this.keepAliveTimeMinutes = keepAliveTimeMinutes;
		return this;
	}

	public Integer getMaxQueueSize() {
		return maxQueueSize;
	}

	public CCSetter andMaxQueueSize(Integer maxQueueSize) {
		this.maxQueueSize = maxQueueSize;
		return this;
	}

	public Integer getQueueSizeRejectionThreshold() {
		return queueSizeRejectionThreshold;
	}

	public CCSetter andQueueSizeRejectionThreshold(Integer queueSizeRejectionThreshold) {
		this.queueSizeRejectionThreshold = queueSizeRejectionThreshold;
		return this;
	}

	/**
	 * This getter returns a primitive boolean, so unlike the other getters, its result needs no
	 * null check before use.
	 */
	public boolean isAllowMaximumSizeToDivergeFromCoreSize() {
		return allowMaximumSizeToDivergeFromCoreSize;
	}

	public CCSetter andAllowMaximumSizeToDivergeFromCoreSize(boolean allowMaximumSizeToDivergeFromCoreSize) {
		this.allowMaximumSizeToDivergeFromCoreSize = allowMaximumSizeToDivergeFromCoreSize;
		return this;
	}

	public Integer getRollingStatisticalWindowInMilliseconds() {
		return rollingStatisticalWindowInMilliseconds;
	}

	public CCSetter andRollingStatisticalWindowInMilliseconds(Integer rollingStatisticalWindowInMilliseconds) {
		this.rollingStatisticalWindowInMilliseconds = rollingStatisticalWindowInMilliseconds;
		return this;
	}

	public Integer getRollingStatisticalWindowBuckets() {
		return rollingStatisticalWindowBuckets;
	}

	public CCSetter andRollingStatisticalWindowBuckets(Integer rollingStatisticalWindowBuckets) {
		this.rollingStatisticalWindowBuckets = rollingStatisticalWindowBuckets;
		return this;
	}

	/**
	 * Static entry point for a chain: it builds a new instance and calls andGroupKey, so the
	 * result matches new CCSetter().andGroupKey(groupKey). Each call returns a distinct object,
	 * and a null groupKey is stored as null.
	 */
	public static CCSetter withGroup(String groupKey) {
		CCSetter setter = new CCSetter();
		setter.andGroupKey(groupKey);
		return setter;
	}

}
