/*
 * Checked exception that signals application startup must be blocked; each constructor passes its
 * arguments to Exception's.
 */
package com.galnovex.cloud.middleware.framework;

/**
 * 阻塞应用启动异常
 *
 */
public class PreventAppStartException extends Exception {

	public PreventAppStartException() {
		super();
	}

	/**
	 * Whether suppressed exceptions are recorded and whether a stack trace is captured both pass
	 * straight to Exception.
	 */
	public PreventAppStartException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public PreventAppStartException(String message) {
		super(message);
	}

	public PreventAppStartException(Throwable cause) {
		super(cause);
	}

	
}
