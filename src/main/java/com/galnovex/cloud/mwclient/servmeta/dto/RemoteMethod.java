/*
 * Bean that parseInterface fills, one per interface method not marked @IgnoreMethod. Its parallel
 * arrays are indexed by parameter position. The setters store those arrays by reference, and the
 * getters return them as they are, not copied.
 */
package com.galnovex.cloud.mwclient.servmeta.dto;

/**
 * Service metadata of one remote method: signature, parameter and return types, their names and documentation.
 */
public class RemoteMethod {

	private String name;
	private String note;
	private String methodPrivilege;
	/**
	 * Holds the signature from MethodUtil.getMethodSignature, not the bare method name.
	 */
	private String methodName;
	/**
	 * Set from the generic return type's toString, falling back to the raw class name.
	 */
	private String returnType;
	private String returnName;
	private String returnDescription;
	private String returnExampleValue;
	/**
	 * Aligned by index with paramsName, paramsDesc, paramRequired, paramExampleValue and
	 * paramMoreRestrictions.
	 */
	private String[] paramsType;
	private String[] paramsName;
	private String[] paramsDesc;
	private boolean[] paramRequired;
	private String[] paramExampleValue;
	private String[] paramMoreRestrictions;
	/**
	 * One longer than the parameter list: index 0 describes the return type and index i+1
	 * describes parameter i. Each entry is a comma-joined type-argument list or null, so for a
	 * method (List<Foo>) returning void it is [null, "com.x.Foo"].
	 */
	private String[] generics;
	private String[] annotations;
	private String[] mappingUrl;
	private String[] requestType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getMethodPrivilege() {
		return methodPrivilege;
	}

	public void setMethodPrivilege(String methodPrivilege) {
		this.methodPrivilege = methodPrivilege;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public String getReturnName() {
		return returnName;
	}

	public void setReturnName(String returnName) {
		this.returnName = returnName;
	}

	public String getReturnDescription() {
		return returnDescription;
	}

	public void setReturnDescription(String returnDescription) {
		this.returnDescription = returnDescription;
	}

	public String getReturnExampleValue() {
		return returnExampleValue;
	}

	public void setReturnExampleValue(String returnExampleValue) {
		this.returnExampleValue = returnExampleValue;
	}

	public String[] getParamsType() {
		return paramsType;
	}

	public void setParamsType(String[] paramsType) {
		this.paramsType = paramsType;
	}

	public String[] getParamsName() {
		return paramsName;
	}

	public void setParamsName(String[] paramsName) {
		this.paramsName = paramsName;
	}

	public String[] getParamsDesc() {
		return paramsDesc;
	}

	public void setParamsDesc(String[] paramsDesc) {
		this.paramsDesc = paramsDesc;
	}

	public boolean[] getParamRequired() {
		return paramRequired;
	}

	public void setParamRequired(boolean[] paramRequired) {
		this.paramRequired = paramRequired;
	}

	public String[] getParamExampleValue() {
		return paramExampleValue;
	}

	public void setParamExampleValue(String[] paramExampleValue) {
		this.paramExampleValue = paramExampleValue;
	}

	public String[] getParamMoreRestrictions() {
		return paramMoreRestrictions;
	}

	public void setParamMoreRestrictions(String[] paramMoreRestrictions) {
		this.paramMoreRestrictions = paramMoreRestrictions;
	}

	public String[] getGenerics() {
		return generics;
	}

	public void setGenerics(String[] generics) {
		this.generics = generics;
	}

	public String[] getAnnotations() {
		return annotations;
	}

	public void setAnnotations(String[] annotations) {
		this.annotations = annotations;
	}

	public String[] getMappingUrl() {
		return mappingUrl;
	}

	public void setMappingUrl(String[] mappingUrl) {
		this.mappingUrl = mappingUrl;
	}

	public String[] getRequestType() {
		return requestType;
	}

	public void setRequestType(String[] requestType) {
		this.requestType = requestType;
	}
}
