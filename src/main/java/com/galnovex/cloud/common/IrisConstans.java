/*
 * Constants for RPC invocation. They cover context keys for the result, the invocation and the
 * target, a message with code 2001 for an invoker exception that stops the chain, and keys for the
 * target method.
 */
package com.galnovex.cloud.common;

public class IrisConstans {
	public static final String RPC_RESULT = "result";
	public static final String METHOD_INVOCATION = "method_invocation";
	public static final String RPC_TARGET = "target";
	
	public static final String REST_RPC_INVOKER_RUNTIME_INTERRUPT = "rpc invoker 抛出需要终止执行链的异常";
	/**
	 * This is a boxed Integer, so compare it with other Integer values using equals, not ==.
	 */
	public static final Integer REST_RPC_INVOKER_RUNTIME_CODE = 2001;
	
	public static final String PINPOINT_INVOKER_ADDRESS = "pinpoint_invoker_address";
	public static final String PINPOINT_EXECUTOR_ADDRESS = "pinpoint_executor_address";
	
	
	public static final String DEFAULT_TARGET_METHOD = "defaultInvoke";
	public static final String SPECIAL_TARGET_METHOD = "special_method";
	public static final String SPECIAL_TARGET_METHOD_PARAMTYPES = "special_method_param_types";
	
}
