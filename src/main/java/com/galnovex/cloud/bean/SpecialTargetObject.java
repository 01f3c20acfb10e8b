/*
 * Serializable holder that pairs a value with a target method name and that method's parameter
 * types. It only stores and returns these three fields.
 */
package com.galnovex.cloud.bean;

import java.io.Serializable;

public class SpecialTargetObject implements Serializable {
	private static final long serialVersionUID = -823994939592817414L;

	private Object value;
	private String target_method_name;
	/**
	 * The array is stored and returned as given; it is not copied.
	 */
	private Class<?>[] target_method_paramTypes;

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getTarget_method_name() {
		return target_method_name;
	}

	public void setTarget_method_name(String target_method_name) {
		this.target_method_name = target_method_name;
	}

	
	public Class<?>[] getTarget_method_paramTypes() {
		return target_method_paramTypes;
	}

	public void setTarget_method_paramTypes(Class<?>[] target_method_paramTypes) {
		this.target_method_paramTypes = target_method_paramTypes;
	}
}
