package com.galnovex.cloud.plugin;

/**
 * 可扩展的组件接口
 */
public interface IPlugin {
	/**
	 * 插件的执行逻辑
	 * @param req 请求
	 * @param resp 响应
	 * @param invokeChain 执行链对象
	 */
	public void run(InvokeRequest req,InvokeResponse resp,InvokeChain invokeChain);
	
	/**
	 * @return 插件的执行顺序,数字小的先执行
	 */
	public int order();
	
	/**
	 * Printed in the load and lookup log lines.
	 */
	public String getPluginName();
}
