/*
 * Turns any throwable into an unchecked exception with the same message. Its printed stack is the
 * cause's message line followed by the cause's full trace text. getRemoteRuntimeException uses it
 * for every exception that is neither a declared one nor a plugin one.
 */
package com.galnovex.cloud.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

public class IrisRpcRemoteException  extends  RuntimeException {
	private static final long serialVersionUID = 956442375901229311L;

	private String stack;

	/**
	 * The cause is kept only as text, so getCause stays null. A null message becomes an empty
	 * first line.
	 */
	public IrisRpcRemoteException(Throwable cause) {
		super(cause.getMessage());
		
		String errorMsg = cause.getMessage();
		if(errorMsg == null) {
			errorMsg ="";
		}
		this.stack = errorMsg + "\n";
		this.stack += PluginExceptionHandler.getStackTrace(cause);
	}

	@Override
	public void printStackTrace(PrintStream s) {
		if (this.stack != null) {
			s.println(this.stack);
		} else {
			super.printStackTrace(s);
		}
	}

	@Override
	public void printStackTrace(PrintWriter s) {
		if (this.stack != null) {
			s.println(this.stack);
		} else {
			super.printStackTrace(s);
		}
	}
}
