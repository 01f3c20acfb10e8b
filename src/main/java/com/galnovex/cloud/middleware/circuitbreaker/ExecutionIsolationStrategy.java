/*
 * Two choices of isolation for a command; CCSetter starts with SEMAPHORE selected.
 */
package com.galnovex.cloud.middleware.circuitbreaker;

public enum ExecutionIsolationStrategy {
	THREAD, SEMAPHORE
}
