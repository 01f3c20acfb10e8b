/*
 * Plain bean with one getter and setter per field; both lists are kept by reference, so changes
 * made through either side are shared.
 */
package com.galnovex.cloud.mwclient.servmeta.dto;

import java.util.List;

/**
 * Service metadata of one remote interface: its documentation, methods and the classes they refer to.
 */
public class RemoteClass {

	private String name;
	private String note;
	private String className;
	private List<RemoteMethod> methodList;
	private List<ReferenceObj> referenceList;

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

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public List<RemoteMethod> getMethodList() {
		return methodList;
	}

	public void setMethodList(List<RemoteMethod> methodList) {
		this.methodList = methodList;
	}

	public List<ReferenceObj> getReferenceList() {
		return referenceList;
	}

	public void setReferenceList(List<ReferenceObj> referenceList) {
		this.referenceList = referenceList;
	}
}
