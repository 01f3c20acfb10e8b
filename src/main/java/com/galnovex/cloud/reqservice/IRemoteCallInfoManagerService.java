/*
 * Contract for registering remote call records, finding one by app code, namespace and class name
 * or by key, listing all of them, and getting an AppInfo from a tag value.
 */
package com.galnovex.cloud.reqservice;

import com.galnovex.cloud.bean.AppInfo;
import com.galnovex.cloud.bean.RemoteCallInfo;
import com.galnovex.cloud.mw.serv.Implement;

import java.util.Collection;

@Implement("com.galnovex.cloud.reqservice.RemoteCallInfoManagerService")
public interface IRemoteCallInfoManagerService {
	public void regRemoteCall(RemoteCallInfo item);
	
	public RemoteCallInfo find(String appCode,String nameSpace,String className);
	
	public Collection<RemoteCallInfo> getAllRemoteCallInfo();
	
	public RemoteCallInfo findByKey(String key);

	public AppInfo getAppBean(String tagVal);
}
