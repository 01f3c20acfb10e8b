/*
 * Contract for fetching an AppInfo by app code; @Implement names a class by its fully qualified
 * name.
 */
package com.galnovex.cloud.reqservice;

import com.galnovex.cloud.bean.AppInfo;
import com.galnovex.cloud.mw.serv.Implement;

@Implement("com.galnovex.cloud.reqservice.AppInfoLookupService")
public interface IAppInfoLookupService {
	public AppInfo getAppBean(String appcode);
}
