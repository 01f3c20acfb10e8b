package com.galnovex.cloud.middleware.framework;

/**
 * An application lifecycle event, handed to IAppLifecycleListener.
 */
public class AppLifecycleEvent {

	private final AppLifecycleEventType type;

	public AppLifecycleEvent(AppLifecycleEventType type) {
		this.type = type;
	}

	public AppLifecycleEventType getType() {
		return type;
	}
}
