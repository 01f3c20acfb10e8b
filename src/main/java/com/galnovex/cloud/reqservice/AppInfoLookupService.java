/*
 * Implements the AppInfo lookup by passing the tag value straight to
 * RemoteCallInfoManagerService's static getAppBean0.
 */
package com.galnovex.cloud.reqservice;

import com.galnovex.cloud.bean.AppInfo;

public class AppInfoLookupService implements IAppInfoLookupService {

	@Override
	public AppInfo getAppBean(String tagVal) {

		return RemoteCallInfoManagerService.getAppBean0(tagVal);
	}

}
