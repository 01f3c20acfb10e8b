/*
 * Unchecked plugin error that carries a numeric code, the plugin's name, and a flag. The flag
 * tells PluginExceptionHandler whether to rethrow the error and stop the chain; when the flag is
 * false the handler drops the error. The constructors differ in whether they take a cause and a
 * flag. Without a flag it is false. With a cause, its trace text is stored and printed in place of
 * the normal trace.
 */
package com.galnovex.cloud.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

public class PluginRuntimeException extends RuntimeException {
  
	private static final long serialVersionUID = -8619780284226066564L;
	private Integer errorCode;
	private String errorPlugin;
	private Boolean needInterrupt;
	private String stack; 
	
	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorPlugin() {
		return errorPlugin;
	}

	public void setErrorPlugin(String errorPlugin) {
		this.errorPlugin = errorPlugin;
	}

	/**
	 * This unboxes errorCode, so a null code set through setErrorCode throws NullPointerException
	 * here.
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * This unboxes needInterrupt in the same way, so a null flag passed to a constructor or to the
	 * setter throws here.
	 */
	public boolean isNeedInterrupt() {
		return needInterrupt;
	}

	public void setNeedInterrupt(Boolean needInterrupt) {
		this.needInterrupt = needInterrupt;
	}

	public PluginRuntimeException(Integer errorCode,String errorMsg,String errorPlugin) {
		super(errorMsg);
		this.errorCode = errorCode;
		this.errorPlugin = errorPlugin;
		this.needInterrupt = false;
		this.stack = null;
	}
	
	public PluginRuntimeException(Integer errorCode,String errorMsg,String errorPlugin,Boolean needInterrupt) {
		super(errorMsg);
		this.errorCode = errorCode;
		this.errorPlugin = errorPlugin;
		this.needInterrupt = needInterrupt;
		this.stack = null;
	}

	/**
	 * The cause is kept only as text, and getCause stays null because super receives just the
	 * message. For example, the message "timeout" gives a stack of "timeout\n" followed by the
	 * cause's trace. A null message becomes an empty first line.
	 */
	public PluginRuntimeException(Integer errorCode,String errorMsg,Throwable cause,String errorPlugin) {
		super(errorMsg);
		this.errorCode = errorCode;
		this.errorPlugin = errorPlugin;
		this.needInterrupt = false;
		
		if(errorMsg == null) {
			errorMsg ="";
		}
		this.stack = errorMsg + "\n";
		this.stack += PluginExceptionHandler.getStackTrace(cause);
	}
	
	public PluginRuntimeException(Integer errorCode,String errorMsg,Throwable cause,String errorPlugin,Boolean needInterrupt) {
		super(errorMsg);
		this.errorCode = errorCode;
		this.errorPlugin = errorPlugin;
		this.needInterrupt = needInterrupt;
		
		if(errorMsg == null) {
			errorMsg ="";
		}
		this.stack = errorMsg + "\n";
		this.stack += PluginExceptionHandler.getStackTrace(cause);
	}

	/**
	 * Prints the stored text when the exception was built with a cause, and the normal trace
	 * otherwise.
	 */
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
