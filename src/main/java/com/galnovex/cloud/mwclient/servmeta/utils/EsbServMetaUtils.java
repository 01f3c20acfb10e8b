/*
 * Keeps a registry of interfaces whose metadata is uploaded for ESB consumers and sends it through
 * ServMetaUtils.doRegist. Adding or removing an interface changes RCI_MAP and then uploads the
 * whole registry, not just that interface: scanServices builds a RemoteClass list from it, which
 * is serialized to JSON. The add and delete methods ignore classes that are not interfaces.
 * Failures during registration are logged and returned as false.
 */
package com.galnovex.cloud.mwclient.servmeta.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.galnovex.cloud.bean.RemoteCallInfo;
import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.middleware.utils.JsonUtils;
import com.galnovex.cloud.mwclient.servmeta.dto.RemoteClass;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EsbServMetaUtils {
	private static final Logger logger = LoggerFactory.getLogger(EsbServMetaUtils.class);

	/**
	 * Maps each interface's key, and its alias key when it has one, to the same RemoteCallInfo;
	 * adding the same key again replaces the earlier entry.
	 */
	private static final Map<String, RemoteCallInfo> RCI_MAP = new ConcurrentHashMap<String, RemoteCallInfo>();

	/**
	 * 手工注册ESB消费者服务的接口的元数据
	 * @param clz
	 * @return true:success , false: failed
	 */
	public static boolean uploadServMeta(Class<?> clz){
		// Adding first makes the upload include clz; the upload still sends every interface
		// registered so far.
		addServMeta(clz);
		return registService(AppRuntimeEnvironment.getAccessKey(), AppRuntimeEnvironment.getAccessSecret(), AppRuntimeEnvironment.getAppCode());
	}

	/**
	 * 手工注册ESB消费者服务的接口的元数据， 可以在多套环境中使用
	 * @param clz
	 * @param accessKey
	 * @param accessSectret
	 * @param appcode
	 * @return true:success , false: failed
	 */
	public static boolean uploadServMeta(Class<?> clz, String accessKey, String accessSectret, String appcode){
		// Same flow as above, but the upload uses the given credentials instead of those from the
		// runtime environment.
		addServMeta(clz);
		return registService(accessKey, accessSectret, appcode);
	}

	/**
	 * 手工注册ESB消费者服务的所有接口的元数据
	 * @return  true:success , false: failed
	 */
	public static boolean uploadAll(){
		return registService(AppRuntimeEnvironment.getAccessKey(), AppRuntimeEnvironment.getAccessSecret(), AppRuntimeEnvironment.getAppCode());
	}

	/**
	 * 手动添加ESB消费者的服务元数据
	 * @param clz
	 */
	public static void addServMeta(Class<?> clz){
		// A class that is not an interface is skipped silently, and the registry stays unchanged.
		if(clz.isInterface()) {
			RemoteCallInfo rci = new RemoteCallInfo(clz);
			regRemoteCall(rci);
		}
	}

	/**
	 * 根据json直接上传数据
	 * @param metaJson
	 */
	public static boolean uploadServMetaByJson(String metaJson){
		// The given JSON is sent as is; the registry is neither read nor changed.
		return jsonRegistService(AppRuntimeEnvironment.getAccessKey(), AppRuntimeEnvironment.getAccessSecret(), AppRuntimeEnvironment.getAppCode(), metaJson);
	}


	/**
	 * 手动删除ESB服务元数据的接口，需要删除元数据的接口进行删除，删除所有
	 * @param clz
	 * @return
	 */
	public static boolean delServMeta(Class<?> clz){
		// The remaining registry is uploaded even when clz was never registered or is not an
		// interface, so the call also serves as a full re-upload.
		if(clz.isInterface()) {
			RemoteCallInfo rci = new RemoteCallInfo(clz);
			removeRemoteCall(rci);
		}
		return registService(AppRuntimeEnvironment.getAccessKey(), AppRuntimeEnvironment.getAccessSecret(), AppRuntimeEnvironment.getAppCode());
	}

	/**
	 * 手动删除ESB服务元数据的接口，需要删除元数据的接口进行删除，删除所有
	 * @param clz
	 * @param accessKey
	 * @param accessSectret
	 * @param appcode
	 * @return
	 */
	public static boolean delServMeta(Class<?> clz, String accessKey, String accessSectret, String appcode){
		if(clz.isInterface()) {
			RemoteCallInfo rci = new RemoteCallInfo(clz);
			removeRemoteCall(rci);
		}
		return registService(accessKey, accessSectret, appcode);
	}

	private static boolean jsonRegistService(String accessKey, String accessSecret, String serviceName,String metaJson){
		try {
			logger.info("prepare to upload service interface metadata:{}", metaJson);
			DigestUtil.getHMAC256Digest(metaJson);
			UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
			boolean preFlag = true;
			preFlag = ServMetaUtils.doRegist(accessKey, accessSecret, serviceName, metaJson);
			logger.info("regserv service return {}", preFlag);

			return preFlag;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return false;
		}
	}

	private static boolean registService(String accessKey, String accessSecret, String serviceName){
		try {
			List<RemoteClass> remoteRegistry = scanServices();
			// The whole registry is serialized on every upload.
			String reqContent = JsonUtils.toJson(remoteRegistry);
			logger.info("prepare to upload service interface metadata:{}", reqContent);
			DigestUtil.getHMAC256Digest(reqContent);
			UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
			boolean preFlag = true;
			// Any exception from scanning, serializing or registering is logged and reported as
			// false.
			preFlag = ServMetaUtils.doRegist(accessKey, accessSecret, serviceName, reqContent);
			logger.info("regserv service return {}", preFlag);
			logger.info("releaseLock service return {}", preFlag);
			return preFlag;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return false;
		}
	}

	private static List<RemoteClass> scanServices() {
		// An aliased interface sits in the map under two keys; the set takes it once.
		Collection<RemoteCallInfo> rcis = Sets.newLinkedHashSet(RCI_MAP.values());
		List<RemoteClass> classList = Lists.newArrayList();
		for (RemoteCallInfo rci : rcis) {
			// Each interface's reference list holds only the types it refers to.
			Set<String> referenceTypes = Sets.newHashSet();
			Class<?> javaClass = rci.getInterface();
			RemoteClass remoteClass = null;
			if (javaClass.isInterface()) {
				// A null from parseInterface drops this interface from the upload without an
				// error.
				remoteClass = ServMetaUtils.parseInterface(javaClass, referenceTypes);
			} else {
				logger.error("@RemoteCall support Interface only, not support on class:" + javaClass.getName());
				continue;
			}
			if (remoteClass == null) {
				continue;
			}
			classList.add(remoteClass);
		}
		return classList;
	}

	private static void regRemoteCall(RemoteCallInfo rci) {
		if (logger.isDebugEnabled()) {
			logger.debug("reg rpc info : " + rci.getKey());
		}
		RCI_MAP.put(rci.getKey(), rci);
		// With a null or empty alias the entry is stored under one key only.
		if (rci.getAlias() != null && rci.getAlias().length() > 0) {
			// 如果有别名，则注册为两个RPC服务
			if (logger.isDebugEnabled()) {
				logger.debug("reg rpc info : " + rci.getAliasKey());
			}
			RCI_MAP.put(rci.getAliasKey(), rci);
		}
	}
	
	private static void removeRemoteCall(RemoteCallInfo rci) {
		if (logger.isDebugEnabled()) {
			logger.debug("reg rpc info : " + rci.getKey());
		}
		// The keys come from a new RemoteCallInfo built for the same class, so only entries stored
		// under those keys are removed.
		RCI_MAP.remove(rci.getKey());
		if (rci.getAlias() != null && rci.getAlias().length() > 0) {
			// 如果有别名，则同时移除别名注册
			if (logger.isDebugEnabled()) {
				logger.debug("reg rpc info : " + rci.getAliasKey());
			}
			RCI_MAP.remove(rci.getAliasKey());
		}
	}
}
