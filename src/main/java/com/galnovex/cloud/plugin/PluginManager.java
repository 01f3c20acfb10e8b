/*
 * Static entry point to one AbstractPluginManager that finds plugins through
 * java.util.ServiceLoader. Every invoke overload delegates to that shared instance, so lookup,
 * sorting and caching happen once per plugin type for the whole class loader.
 */
package com.galnovex.cloud.plugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * 插件管理类
 */
public class PluginManager {

	/**
	 * 完全通过java自带的spi(Service-Provider Interface)实现的PluginManager
	 */
	private static final AbstractPluginManager spiPluginManager = new AbstractPluginManager() {
		@Override
		protected List<IPlugin> lookupPlugins(Class<? extends IPlugin> clazz) {
			// Providers are read with the plugin type's own class loader and created lazily as the
			// iterator advances; one that cannot be loaded makes the iterator throw
			// ServiceConfigurationError, an Error the catch in the three-argument invoke does not
			// handle.
			ServiceLoader<? extends IPlugin> serviceLoader = ServiceLoader.load(clazz, clazz.getClassLoader());
			Iterator<? extends IPlugin> it = serviceLoader.iterator();
			List<IPlugin> list = new ArrayList<>();
			while (it.hasNext()) {
				IPlugin plugin = it.next();
				list.add(plugin);
				LOG.info("加载插件"+plugin.getPluginName());
			}
			return list;
		}
	};

	/**
	 * 扩展链
	 * 
	 * @param clazz
	 * @param req
	 * @param resp
	 * @param chain
	 */
	public static InvokeResponse invoke(Class<? extends IPlugin> clazz, InvokeRequest req, InvokeResponse resp,InvokeChain chain) {
		// The caller supplies the chain, and no exception handling is added.
		return spiPluginManager.invoke(clazz, req, resp,chain);
	}

	/**
	 * system spi 扩展链
	 * 
	 * @param clazz
	 */
	public static InvokeResponse invoke(Class<? extends IPlugin> clazz) {
		// Creates fresh request, response and chain objects, so plugins start with empty
		// attributes.
		return spiPluginManager.invoke(clazz);
	}

	/**
	 * system spi 扩展链
	 * 
	 * @param clazz
	 */
	public static InvokeResponse invoke(Class<? extends IPlugin> clazz, InvokeRequest req, InvokeResponse resp) {
		return spiPluginManager.invoke(clazz,req,resp);
	}
}
