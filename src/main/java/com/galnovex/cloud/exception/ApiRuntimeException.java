/*
 * Carries a message and a stack as plain text, and returns them from getMessage and from both
 * printStackTrace overloads instead of the real trace. PluginExceptionHandler creates one to wrap
 * a failure that is not a RuntimeException.
 */
package com.galnovex.cloud.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

public class ApiRuntimeException extends RuntimeException {

	private static final long serialVersionUID = -3711297015901669699L;

	private String msg;
	private String stack;

	public ApiRuntimeException(String msg, String stack) {
		this.msg = msg;
		this.stack = stack;
	}

	@Override
	public String getMessage() {
		return msg;
	}

	@Override
	public void printStackTrace(PrintStream s) {
		s.println(stack);
	}

	@Override
	public void printStackTrace(PrintWriter s) {
		s.println(stack);
	}
}
