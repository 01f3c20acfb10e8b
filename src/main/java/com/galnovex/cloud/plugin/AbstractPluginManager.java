/*
 * Finds, caches and runs the ordered implementations of a plugin type. getPlugins asks the
 * subclass's lookupPlugins once per type name, sorts the result by ascending order(), logs it and
 * keeps the array in PLUGINS, so later calls get the same array back. Each invoke variant hands
 * that array to an InvokeChain and starts it, and the chain advances only when plugins call it
 * again.
 */
package com.galnovex.cloud.plugin;

import com.galnovex.cloud.exception.PluginExceptionHandler;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public abstract class AbstractPluginManager {
	static Logger LOG = Logger.getLogger(AbstractPluginManager.class.getName());
	/**
	 * plugins 缓存
	 */
	public final Map<String, IPlugin[]> PLUGINS = new ConcurrentHashMap<>();

	/**
	 * 子类实现具体的插件服务查找算法
	 * 
	 * @param clazz
	 * @return
	 */
	protected abstract List<IPlugin> lookupPlugins(Class<? extends IPlugin> clazz);

	/**
	 * 获取扩展类实例
	 * 
	 * @param clazz
	 * @return
	 */
	public IPlugin[] getPlugins(Class<? extends IPlugin> clazz) {
		IPlugin[] plugins = PLUGINS.get(clazz.getName());
		if (plugins == null) {
			// Locking on the Class object and reading the cache again inside the lock means that
			// of several concurrent first callers, only one runs lookupPlugins and stores the
			// array.
			synchronized (clazz) {
				plugins = PLUGINS.get(clazz.getName());
				if (plugins == null) {
					List<IPlugin> list = this.lookupPlugins(clazz);
					// 排序
					Collections.sort(list, new Comparator<IPlugin>() {
						@Override
						public int compare(IPlugin o1, IPlugin o2) {
							if (o1.order() > o2.order()) {
								return 1;
							}
							if (o1.order() < o2.order()) {
								return -1;
							}
							return 0;
						}
					});
					// An empty lookup result gives an empty array, which is cached, so the chain
					// then runs nothing.
					plugins = list.toArray(new IPlugin[0]);
					StringBuffer sb = new StringBuffer("扩展点:").append(clazz.getName()).append("的实现:[");
					for (IPlugin plugin : list) {
						sb.append(plugin.getPluginName()).append(" -> ").append(plugin.getClass().getName()).append(",");
					}
					sb.append("]");
					LOG.info(sb.toString());
					PLUGINS.put(clazz.getName(), plugins);
				}
			}
		}
		return plugins;
	}

	/**
	 * 扩展链
	 * 
	 * @param clazz
	 * @param req
	 * @param resp
	 * @param chain
	 */
	public InvokeResponse invoke(Class<? extends IPlugin> clazz, InvokeRequest req, InvokeResponse resp, InvokeChain chain) {
		// The caller's chain is used as is, and setPlugins does not reset its position; exceptions
		// reach the caller.
		chain.setPlugins(this.getPlugins(clazz));
		chain.run(req, resp, chain);
		return resp;
	}

	/**
	 * 扩展链,需要传入实现的类型
	 * 
	 * @param clazz
	 * @return 返回扩展链处理完的响应对象
	 */
	public InvokeResponse invoke(Class<? extends IPlugin> clazz) {
		InvokeRequest req = InvokeRequest.get();
		InvokeResponse resp = InvokeResponse.get();
		// The returned value is resp itself, so ignoring it loses nothing.
		this.invoke(clazz, req, resp);
		return resp;
	}
	
	public InvokeResponse invoke(Class<? extends IPlugin> clazz,InvokeRequest req, InvokeResponse resp) {
		try {
			// A fresh chain starts at the first plugin; any RuntimeException is handed to
			// PluginExceptionHandler, and resp is returned in whatever state it reached.
			InvokeChain chain = InvokeChain.get();
			chain.setPlugins(this.getPlugins(clazz));
			chain.run(req, resp, chain);
		} catch (RuntimeException ex) {
			PluginExceptionHandler.processPluginException(ex);
		} 
		return resp;
	}
}
