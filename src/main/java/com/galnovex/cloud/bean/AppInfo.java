package com.galnovex.cloud.bean;

import com.galnovex.cloud.middleware.AppRuntimeEnvironment;

/**
 * An application that offers remote interfaces: its code and provider id.
 */
public class AppInfo {

	private String appCode;
	private String providerId;

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	/**
	 * Whether this is the running application.
	 */
	public boolean isCurrentApp() {
		return appCode != null && appCode.equalsIgnoreCase(AppRuntimeEnvironment.getAppCode())
				&& providerId != null && providerId.equalsIgnoreCase(AppRuntimeEnvironment.getProviderId());
	}
}
