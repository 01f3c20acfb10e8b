/*
 * Process-wide holder for an RPC token that can be assigned only once. It also holds the servmeta
 * server address, read from the providerid_server system property with a built-in default.
 */
package com.galnovex.cloud.middleware;

public class AppRPContext {
	
	public static final String SERVMETA_SERVER = System.getProperty("providerid_server","https://servmeta.example/servmeta");

	/**
	 * RPCToken key
	 */
	public static final String RPC_TOKEN_KEY = "RPCToken";

	/**
	 * RPCToken
	 */
	private static String rpcToken;

	/**
	 * @return the rpcToken
	 */
	public static String getRpcToken() {
		return rpcToken;
	}

	/**
	 * @param rpcToken the rpcToken to set
	 */
	public static void setRpcToken(String rpcToken) {
		// Once a non-null token is stored, every later call throws. Setting null leaves the slot
		// open for a later assignment.
		if (null != AppRPContext.rpcToken) {
			throw new IllegalStateException("RPCToken is already assigned.");
		}
		AppRPContext.rpcToken = rpcToken;
	}
	
	
}
