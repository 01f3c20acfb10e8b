package com.galnovex.cloud.mwclient.servmeta.dto;

/**
 * Service metadata of a class that a remote method refers to: its fields with their types and generic arguments.
 */
public class ReferenceObj {

	private String clsssName;
	private String[] fieldNames;
	private String[] fieldTypes;
	private String[] fieldGenerics;

	public String getClsssName() {
		return clsssName;
	}

	public void setClsssName(String clsssName) {
		this.clsssName = clsssName;
	}

	public String[] getFieldNames() {
		return fieldNames;
	}

	public void setFieldNames(String[] fieldNames) {
		this.fieldNames = fieldNames;
	}

	public String[] getFieldTypes() {
		return fieldTypes;
	}

	public void setFieldTypes(String[] fieldTypes) {
		this.fieldTypes = fieldTypes;
	}

	public String[] getFieldGenerics() {
		return fieldGenerics;
	}

	public void setFieldGenerics(String[] fieldGenerics) {
		this.fieldGenerics = fieldGenerics;
	}
}
