/*
 * Copies an Implement annotation's singleton flag and implementation class name into plain fields.
 */
package com.galnovex.cloud.mw.serv;

/**
 * 描述：服务注解信息
 */
public class ServStruct {

	boolean singleton;//是否单例
	private String impl;//实现类名

	public ServStruct(Implement implement) {
		this.singleton = implement.singleton();
		this.impl = implement.value();
	}

	public String getImpl() {
		return impl;
	}
}
