/*
 * Contract for finding the implementations of a plugin type, returned as an iterator.
 */
package com.galnovex.cloud.plugin;

import java.util.Iterator;

/**
 * 插件的查找接口
 */
public interface IServiceLookuper {
	public Iterator<? extends IPlugin> lookupPlugins(Class<? extends IPlugin> clazz);
}
