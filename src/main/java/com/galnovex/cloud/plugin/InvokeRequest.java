/*
 * Carries a request object and named attributes through a plugin chain. setAttribute(Object) keys
 * a value by its runtime class name, so getAttribute(Class) finds it only for that exact class,
 * not a superclass or interface. Null values are ignored there, and a second value of the same
 * class replaces the first.
 */
package com.galnovex.cloud.plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * 扩展点请求类
 */
public class InvokeRequest {
	Object request;
	
	public final static InvokeRequest get(){
		return new InvokeRequest();
	}

	Map<String, Object> requestAttributes = new HashMap<String, Object>(2);

	/**
	 * The cast is unchecked; clazz only fixes T, so a wrong type fails with ClassCastException
	 * where the caller assigns the result.
	 */
	public <T> T getRequest(Class<T> clazz) {
		return (T) request;
	}

	public void setRequest(Object request) {
		this.request = request;
	}

	public void setAttribute(Object attribute) {
		if(attribute!=null)requestAttributes.put(attribute.getClass().getName(), attribute);
	}

	public void setAttribute(String key, Object attribute) {
		requestAttributes.put(key, attribute);
	}

	public Object getAttribute(String key) {
		return requestAttributes.get(key);
	}

	public <T> T getAttribute(String key, Class<T> clazz) {
		return (T) this.getAttribute(key);
	}

	public <T> T getAttribute(Class<T> clazz) {
		return (T) this.getAttribute(clazz.getName());
	}
}
