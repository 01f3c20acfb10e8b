/*
 * Holds shared names for the yyeye tracing plugins: plugin names, request attribute keys for spans
 * and scopes, and the result key.
 */
package com.galnovex.cloud.constants;

public class YyeyeConstants{

        /**
	         * IIRIS rpc, Central register ,rpc call directly
     */
			    public static final String IRIS_RPC = "IRIS";
        /**
	 * 默认kafka地址
     */
	public static final String bootstrapServers = "10.3.7.205:9092,10.3.15.215:9092,10.3.15.223:9092";

	// 拦截器名字
	public static final String BeforeInvokeProcessor_plugin_name = "yyeye_BeforeInvokeProcessor";
	/**
	 * Each processor's getPluginName returns its matching name, e.g. AfterInvokeProcessor returns
	 * AfterInvokeProcessor_plugin_name.
	 */
	public static final String AfterInvokeProcessor_plugin_name = "yyeye_AfterInvokeProcessor";
	public static final String BeforeExecuteProcessor_plugin_name = "yyeye_BeforeExecuteProcessor";
	public static final String AfterExecuteProcessor_plugin_name = "yyeye_AfterExecuteProcessor";

	//span及scop的key
	public static final String RPC_CUSTOMER_REQUEST_SPAN = "rpc_customer_request_span";
	/**
	 * BeforeInvokeProcessor and AfterInvokeProcessor write and read literal strings equal to the
	 * consumer keys, not these constants, so renaming one here must be mirrored there.
	 */
	public static final String RPC_CUSTOMER_REQUEST_SCOPE = "rpc_customer_request_scope";
	public static final String RPC_PROVIDER_REQUEST_SPAN = "rpc_provider_request_span";
	public static final String RPC_PROVIDER_REQUEST_SCOPE = "rpc_provider_request_scope";

	//执行结果key
	public static final String RPC_RESULT = "result";
}
