/*
 * The four application lifecycle stages, from context initialisation through destruction.
 */
package com.galnovex.cloud.middleware.framework;

public enum AppLifecycleEventType {
	/**
	 * 环境正在初始化中
	 */
	ContextInitialling,
	ContextInitialed,
	AppStarted,
	AppDestory;
}
