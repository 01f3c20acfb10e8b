/*
 * Walks a plugin array by position: each run call executes the next plugin, which continues the
 * chain by calling run again; past the end, run does nothing.
 */
package com.galnovex.cloud.plugin;

/**
 * 扩展链类
 */
public class InvokeChain {
	IPlugin[] plugins;
	public final static InvokeChain get(){
		return new InvokeChain();
	}
	private int cursor = 0;

	public void setPlugins(IPlugin[] plugins) {
		this.plugins = plugins;
	}

	public void run(InvokeRequest req, InvokeResponse resp,InvokeChain chain) {
		if (cursor < plugins.length) {
			IPlugin plugin = plugins[cursor++];
			plugin.run(req, resp,chain);
		}
	}
}
