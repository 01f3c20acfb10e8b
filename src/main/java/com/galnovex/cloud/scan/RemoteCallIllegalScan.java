/*
 * Checks every registered remote-call interface against the beans in a Spring context and logs
 * each mismatch between where an interface is implemented and which application owns it. For each
 * entry it finds a non-stub bean for the interface, then uses the owning application's record to
 * decide which rule applies. Problems are logged and printed, and the scan carries on.
 */
package com.galnovex.cloud.scan;

import com.galnovex.cloud.bean.AppInfo;
import com.galnovex.cloud.bean.RemoteCallInfo;
import com.galnovex.cloud.middleware.model.ILogFactory;
import com.galnovex.cloud.middleware.model.ILogger;
import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.reqservice.IAppInfoLookupService;
import com.galnovex.cloud.reqservice.IRemoteCallInfoManagerService;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.springframework.context.ApplicationContext;

public class RemoteCallIllegalScan {
	
	/**
	 * Resolved once at class load through MwLocator, so the locator must be ready before this
	 * class is first used.
	 */
	private static final ILogger logger = MwLocator.lookup(ILogFactory.class).getLogger(RemoteCallIllegalScan.class);
	
	public static void scan(ApplicationContext context){
		IRemoteCallInfoManagerService remoteCallInfoManagerService = MwLocator.lookup(IRemoteCallInfoManagerService.class);
		Collection<RemoteCallInfo> rcis = remoteCallInfoManagerService.getAllRemoteCallInfo();
		Iterator<RemoteCallInfo> it = rcis.iterator();
		while (it.hasNext()){
			RemoteCallInfo rci = it.next();
			// Entries with no interface are skipped before any bean lookup.
			Class<?> cls = rci.getInterface();
			if (null==cls){
				continue;
			}
			Object implBean = null;
			try {
				// Spring returns every bean assignable to the interface, keyed by bean name,
				// including subtype beans.
				Map<String, ?> beansMap = context.getBeansOfType(cls);
				if (beansMap!=null && !beansMap.isEmpty()){
					Collection<?> vals = beansMap.values();
					Iterator<?> it2 = vals.iterator();
					while(it2.hasNext()){
						Object val = it2.next();
						if (val!=null){
							// RPC stub proxies are not real implementations
							if (val.toString().indexOf("RPCStub invoker proxy for service interface")==-1){
								// A later non-stub bean overwrites an earlier one, so with two
								// implementations only the last one iterated is reported.
								implBean=val;
							}
						}
					}
				}
			} catch (Exception e) {
				// A failed bean lookup can leave implBean null, so a local interface is then
				// reported as unimplemented.
				e.printStackTrace();
			}
			String appUniqName = rci.getAppUniqName();
			IAppInfoLookupService appService = MwLocator.lookup(IAppInfoLookupService.class);
			AppInfo app = appService.getAppBean(appUniqName);
			// An unknown application is logged with an exception so a stack trace is recorded, and
			// neither rule below is checked for it.
			if (app==null){
				String err = "对应的应用不存在! "+appUniqName;
				logger.logError(err, new RuntimeException(err));
				continue;
			}
			String appStr = "接口"+cls.getName()+"(appId="+appUniqName+",providerId="+app.getProviderId()+",appCode="+app.getAppCode()+")";
			// An interface owned by the current app must have an implementation, and one owned by
			// another app must not.
			if (app.isCurrentApp()){
				if (null==implBean){
					String err = "本地"+appStr+" 没有实现类,请请检查RemoteCall注解.";
					logger.logError(err);
					System.out.println(err);
				}
			}else{
				if (null!=implBean){
					String err = "第三方"+appStr+" 的在当前工程中存在实现类:"
							+implBean.toString()+";请请检查RemoteCall注解.";
					logger.logError(err);
					System.out.println(err);
				}
			}
		}
	}
}
