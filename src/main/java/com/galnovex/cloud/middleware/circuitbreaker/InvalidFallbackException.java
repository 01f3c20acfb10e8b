/*
 * Unchecked exception that carries only a message, so callers need not declare or catch it.
 */
package com.galnovex.cloud.middleware.circuitbreaker;

public class InvalidFallbackException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidFallbackException(String info) {
		super(info);
	}

}
