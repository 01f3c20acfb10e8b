/*
 * Keeps two static concurrent registries that are filled when the class loads. One holds
 * remote-call descriptions under their key. The other holds app info under lower-cased app names.
 * The static block registers each interface that RemoteCallFinder returns, and regRemoteCall later
 * adds entries through the same path. Instance methods only read or write these static maps, so
 * every instance shares the same state.
 */
package com.galnovex.cloud.reqservice;

import com.galnovex.cloud.bean.AppInfo;
import com.galnovex.cloud.bean.RemoteCallInfo;
import com.galnovex.cloud.scan.RemoteCallFinder;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteCallInfoManagerService implements IRemoteCallInfoManagerService {

	private static final Logger logger = LoggerFactory.getLogger(RemoteCallInfoManagerService.class);
	/**
	 * 缓存远程调用实例 key: RemoteCallInfo.getKey(),val: remoteCallInfo<br>
	 * 便于在传输交互中寻找客户端实现RemoteCallInfo<br>
	 */
	private static final Map<String, RemoteCallInfo> RCI_MAP = new ConcurrentHashMap<String, RemoteCallInfo>();
	/**
	 * 按照appUniqName和appQName作为key查询
	 */
	private  static Map<String, AppInfo> APP_MAP = new ConcurrentHashMap<String, AppInfo>();

	static {
		Set<Class<?>> clazzs = RemoteCallFinder.getAllRemoteCallClass();
		for (Class<?> cls : clazzs) {
			
			// Only interfaces are registered; implementing classes returned by the scan are
			// skipped.
			if (cls.isInterface()) {//排除实现类
				RemoteCallInfo rci = new RemoteCallInfo(cls);
				regRemoteCall0(rci);
			}
		}
	}

	private static void regRemoteCall0(RemoteCallInfo rci) {

		if(logger.isDebugEnabled()){
			
			logger.debug("reg rpc info : "+ rci.getKey());
		}
		
		// A later registration with the same key replaces the earlier entry.
		RCI_MAP.put(rci.getKey(), rci);
		//增加到app实例缓存
		addAppInfo(rci);
	}
	
	/**
	 * 增加到app的实例
	 * @param rci
	 */
	private static void addAppInfo(RemoteCallInfo rci) {

		// Each registration stores one new AppInfo under both names, so a name shared with an
		// earlier registration now points to the latest one.
		AppInfo value = new AppInfo();
		value.setAppCode(rci.getAppCode());
		value.setProviderId(rci.getNameSpace());
		// Keys are lower-cased, as getAppBean0 looks them up.
		APP_MAP.put(rci.getAppUniqName().toLowerCase(), value);	
		APP_MAP.put(rci.getAppQName().toLowerCase(), value);	
	}

	@Override
	public AppInfo getAppBean(String tagVal) {
		return getAppBean0( tagVal);
	}
	
	public static   AppInfo getAppBean0(String tagVal) {
		// Lower-casing makes lookup case-insensitive: "OrderApp" finds an entry stored as
		// "orderapp". A null tagVal throws NullPointerException.
		return APP_MAP.get(tagVal.toLowerCase());
	}
	
	@Override
	public void regRemoteCall(RemoteCallInfo rci) {
		regRemoteCall0(rci);
	}

	@Override
	public RemoteCallInfo find(String appCode, String nameSpace, String className) {

		// Builds the lookup key from the three parts; findByKey takes an already built key
		// instead.
		String key = RemoteCallInfo.sign( appCode,  nameSpace,  className);
		
		return RCI_MAP.get( key);
	}

	@Override
	public Collection<RemoteCallInfo> getAllRemoteCallInfo() {

		// Returns the map's live values view, which reflects later registrations rather than a
		// snapshot.
		return RCI_MAP.values();
	}

	@Override
	public RemoteCallInfo findByKey(String key) {

		return RCI_MAP.get( key);
	}

}
