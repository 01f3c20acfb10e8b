/*
 * Carries a response object and named attributes back from a plugin chain. setAttribute(Object)
 * ignores null and keys by runtime class name, and there is no class-keyed getter, so such values
 * are read with getAttribute(String) and that class name.
 */
package com.galnovex.cloud.plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * 扩展点的响应类
 */
public class InvokeResponse {
	Object response;
	
	public final static InvokeResponse get(){
		return new InvokeResponse();
	}

	Map<String, Object> responseAttributes = new HashMap<String, Object>(2);

	public <T> T getResponse(Class<T> clazz) {
		return (T) response;
	}

	public void setResponse(Object response) {
		this.response = response;
	}

	public void setAttribute(Object attribute) {
		if(attribute!=null)responseAttributes.put(attribute.getClass().getName(), attribute);
	}

	public void setAttribute(String key, Object attribute) {
		responseAttributes.put(key, attribute);
	}

	public Object getAttribute(String key) {
		return responseAttributes.get(key);
	}

	public <T> T getAttribute(String key, Class<T> clazz) {
		return (T) this.getAttribute(key);
	}
}
