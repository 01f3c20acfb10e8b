/*
 * Holds the string keys used to carry Iris trace data between RPC client and server. They name the
 * service interface and alias, the client and server app and provider ids, sampling and debug
 * flags, trace, span and parent span ids, the user id, result code and message, the client and
 * server profiles, and the rpc type.
 */
package com.galnovex.cloud.constants;

/**
 * irisTrace的常量类
 */
public class IrisTraceKeys {

	public static final String SERVICE_INTERFACE = "ServiceInterface";
	public static final String SERVICE_ALIAS = "alias";
	public static final String CLEINT_APPID = "clientAppId";
	public static final String SERVER_APPID = "serverAppId";
	public static final String CLIENT_PROVIDER_ID = "clientProviderId";
	public static final String SERVER_PROVIDER_ID = "serverProviderId";
	public static final String BUSINESS_INFO ="businessInfo";	
	public static final String IRIS_SAMPLER = "irisSampler";
	public static final String IRIS_DEBUG = "irisDebug";
	/**
	 * The tracing id key mixes an underscore with camel case, unlike the span id keys; lookups
	 * must use these exact strings.
	 */
	public static final String IRIS_TRACING_ID = "irisTracing_id";
	public static final String IRIS_SPAN_ID = "irisSpanId";
	public static final String IRIS_PARENT_SPAN_ID = "irisParentSpanId";
	public static final String IRIS_USER_ID = "irisUserId";
	public static final String IRIS_RESULT_CODE="irisResultCode";
	public static final String IRIS_RESULT_MSG="irisResultMsg";
	public static final String IRIS_RESULT_OK="OK";
	public static final String IRIS_RESULT_ERROR="ERROR";
	public static final String IRIS_CLIENT_PROFILE = "irisClientProfile";
	public static final String IRIS_SERVER_PROFILE = "irisServerProfile";
	public static final String IRIS_RPC_TYPE="rpcType";
	public static final String IRIS_RPC_METHOD="";
}
