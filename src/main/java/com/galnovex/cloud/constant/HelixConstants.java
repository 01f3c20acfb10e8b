package com.galnovex.cloud.constant;

/**
 * 描述 Helix相关常量定义类
 */
public class HelixConstants {
	/**
	 * proteus 框架扫描的包路径
	 */
	public static final String PROTEUS_SCAN_PACKAGE_KEY = "proteus_scan_package";
	
	/**
	 * rpc invoke 重试次数
	 */
	public static final String RPC_RETRY_TIMES_KEY = "rpc_retry.times";
	
	/**
	 * rpc invoke 重试标志
	 */
	public static final String RPC_RETRY_FLAG_KEY = "rpc_retry.flag";
	
	/**
	 * 框架 & 插件之间的交换异常的key
	 */
	public static final String FRAMEWORK_EXCEPTION_KEY = "framework_exception";
}
