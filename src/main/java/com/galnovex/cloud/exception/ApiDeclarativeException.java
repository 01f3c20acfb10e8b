/*
 * Unchecked exception with the four usual constructors. PluginExceptionHandler returns it to a
 * remote caller unchanged instead of wrapping it.
 */
package com.galnovex.cloud.exception;

public class ApiDeclarativeException extends RuntimeException {
	private static final long serialVersionUID = 5359873632642796229L;

	public ApiDeclarativeException (){
    	
    }
	
	public ApiDeclarativeException (String message,Throwable cause){
		super(message, cause);
    }
	
	public ApiDeclarativeException (String message){
		super(message);
    }

	public ApiDeclarativeException (Throwable cause){
		super(cause);
    }
}
