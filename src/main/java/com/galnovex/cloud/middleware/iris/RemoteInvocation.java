package com.galnovex.cloud.middleware.iris;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A remote method call: method name, parameter types, arguments and attributes.
 * Unlike the base class, adding an attribute under an existing key replaces its value.
 */
public class RemoteInvocation extends org.springframework.remoting.support.RemoteInvocation {

	private static final long serialVersionUID = 1L;

	public RemoteInvocation() {
	}

	public RemoteInvocation(String methodName, Class<?>[] parameterTypes, Object[] arguments) {
		super(methodName, parameterTypes, arguments);
	}

	@Override
	public void addAttribute(String key, Serializable value) {
		if (getAttributes() == null) {
			setAttributes(new HashMap<String, Serializable>());
		}
		getAttributes().put(key, value);
	}
}
