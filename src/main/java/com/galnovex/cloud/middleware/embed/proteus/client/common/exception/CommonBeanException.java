/*
 * Unchecked exception with an optional message, so callers need not declare it.
 */
package com.galnovex.cloud.middleware.embed.proteus.client.common.exception;

public class CommonBeanException extends RuntimeException{
	
	private static final long serialVersionUID = 1184651437638461692L;
	public CommonBeanException(){
		super();
	};
	public CommonBeanException(String errorMsg){
		super(errorMsg);
	};
}
