package com.galnovex.cloud.middleware.iris;

import org.springframework.remoting.support.RemoteInvocationResult;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The result of a remote call: the method's value or its exception.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExecuteResult extends RemoteInvocationResult {

	private static final long serialVersionUID = 1L;

	public ExecuteResult() {
	}

	public ExecuteResult(Object value) {
		super(value);
	}

	public ExecuteResult(Throwable exception) {
		super(exception);
	}
}
