/*
 * Authorizes an incoming remote call in two stages: the caller's RPC token is checked against the
 * app id on the current thread, and then access to the method is decided. Server-pushed rules
 * keyed by method signature decide first. Only when none exist for the signature does the method's
 * or class's local setting decide, defaulting to public. Refusals are raised as ApiAuthException
 * with an HTTP status: unauthorized for a denied caller, bad request for an unknown access type.
 * Provider and app ids must be attached to the thread before the call.
 */
package com.galnovex.cloud.mwclient.apiauth.intercept;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.middleware.MicURLUtil;
import com.galnovex.cloud.middleware.PostMan;
import com.galnovex.cloud.middleware.rpc.AuthenticationType;
import com.galnovex.cloud.mwclient.sentinel.model.context.SentinelThreadLocal;
import com.galnovex.cloud.mwclient.sentinel.utils.ConfigHolder;
import com.galnovex.cloud.middleware.utils.JsonUtils;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.util.Asserts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 类ApiAuthInterceptor.java的实现描述：ApiAuthInterceptor
 */
public class ApiAuthInterceptor {
    private static final Logger logger	= LoggerFactory.getLogger(ApiAuthInterceptor.class);
    
    
    private static final String ACCESS_TYPE = "accessType";
    /**
     * Maps a confirmed RPC token to its app id. Entries expire 50 minutes after being written, and
     * at most 10000 are held.
     */
    private static final Cache<String, String>       RPC_TOKEN_CACHE        = CacheBuilder.newBuilder().maximumSize(10000)
	    .expireAfterWrite(50, TimeUnit.MINUTES).build();
	
    /**
     * 校验RPCToken，再按服务端配置（无配置时按本地注解）判断调用方是否有权访问该接口
     * @param targetObject
     * @param targetClass
     * @param targetMethod
     * @param methodSignature
     * @param invokeType
     * @param rpcToken
     * @throws NoSuchMethodException
     * @throws SecurityException
     */
	public static void interceptApiServiceMethod(Object targetObject, Class<?> targetClass, Method targetMethod,
	        String methodSignature, InvokeType invokeType, String rpcToken) throws NoSuchMethodException, SecurityException {

	    String providerId = SentinelThreadLocal.getProviderId();
	    String appId = SentinelThreadLocal.getAppId();

	    Asserts.notBlank(providerId, "租户ID");
	    Asserts.notBlank(appId, "应用ID");
	    Asserts.notBlank(rpcToken, "应用RPCToken");

	    // The token is checked before any access rule, so a bad token is refused even on a public
	    // method.
	    if (!validateRPCToken(appId, rpcToken)) {
		String err = "Illegal RPCToken:" + rpcToken + " from " + appId;
		logger.error("{}", err);
		throw new ApiAuthException(HttpStatus.SC_UNAUTHORIZED, err);
	    }

	    logger.info("Api auth intercept for method:{}", methodSignature);

	    ConcurrentHashMap<String, Map<String, List<String>>> authConfig = ConfigHolder.AUTH_CONFIG;
	    // Rule shape read below: the key "accessType" holds the type code as its first item, and
	    // each provider id lists the app ids allowed under it.
	    Map<String, List<String>> providerIdData = authConfig.get(methodSignature);

	    AuthenticationType accessType = null;
	    StringBuilder logInfo = new StringBuilder("providerId:").append(providerId).append(",appId:").append(appId).append(",accessType:");
	    if (MapUtils.isNotEmpty(providerIdData)) {

		// A missing or unknown accessType is refused below as illegal.
		List<String> accessTypes = providerIdData.get(ACCESS_TYPE);
		String accessTypeCode = accessTypes == null || accessTypes.isEmpty() ? null : accessTypes.get(0);
		accessType = AuthenticationType.getEnum(accessTypeCode);
		logInfo.append(accessTypeCode);
		if (AuthenticationType.PUBLIC == accessType) {
		    // do nothing
		    return;
		} else if (AuthenticationType.PRIVATE == accessType) {
		    // For example, rules {"accessType":[private code], "p1":["a1"]} admit provider p1 with
		    // app a1 but refuse p1 with a2 and p2 with a1.
		    List<String> apps = providerIdData.get(providerId);
		    if (null != apps && apps.contains(appId)) {
			// do nothing
			return;
		    } else {
			String err = "(ServerConfig)Unauthorized access to this interface!" + logInfo;
			logger.error("{}", err);
			throw new ApiAuthException(HttpStatus.SC_UNAUTHORIZED, err);
		    }
		} else {
		    String err = "(ServerConfig)AccessType illegal!" + logInfo;
		    logger.error("{}", err);
		    throw new ApiAuthException(HttpStatus.SC_BAD_REQUEST,err);
		}
	    }

	    // Reached only when the server has no rules for this signature; a method and class with no
	    // setting count as public through the default.
	    accessType = ApiAuthUtils.getAuthenticationType(targetMethod, targetClass, AuthenticationType.PUBLIC);
	    logInfo.append(accessType.code());
	    if (AuthenticationType.PUBLIC == accessType) {
		// do nothing
		return;
	    } else if (AuthenticationType.PRIVATE == accessType) {
		// A locally private method has no allow list, so every caller is refused here.
		String err = "(LocalConfig)Unauthorized access to this interface!" + logInfo;
		logger.error("{}", err);
		throw new ApiAuthException(HttpStatus.SC_UNAUTHORIZED, err);
	    } else {
		String err = "(LocalConfig)AccessType illegal!" + logInfo;
		logger.error("{}", err);
		throw new ApiAuthException(HttpStatus.SC_BAD_REQUEST, err);
	    }

	}
	
	/**
	 * Returns whether the token belongs to appId. It compares the app id cached for the token,
	 * ignoring case; failing that, it asks the servmeta service and caches a confirmed token. Any
	 * failure, such as a non-success reply or an unreadable body, is rethrown as RuntimeException
	 * rather than returned as false.
	 */
	private static boolean validateRPCToken(String appId, String rpcToken) {
		try {
			String appCode = RPC_TOKEN_CACHE.getIfPresent(rpcToken);
			if (StringUtils.isBlank(appCode)) {
				String accessKey = AppRuntimeEnvironment.getAccessKey();
				String accessSecret = AppRuntimeEnvironment.getAccessSecret();
				// Both path segments are URL-encoded so reserved characters in ids or tokens
				// cannot break the path.
				String remoteUrl = MicURLUtil.getServMetaURL() + "/servmeta/servidl/auth/checkRpcToken/" + URLEncoder.encode(appId, "UTF-8") + "/"
						+ URLEncoder.encode(rpcToken, "UTF-8") + "?profile=" + AppRuntimeEnvironment.getProfile();
				Request.Builder requestBuilder = PostMan.getAuthedBuilder(accessKey, accessSecret, remoteUrl)
						.post(RequestBody.create(null, ""));
				OkHttpClient okHttpClient = PostMan.getInstance();
				Call call = okHttpClient.newCall(requestBuilder.build());
				Response result = call.execute();
				String body = result.body().string();
				boolean error = !result.isSuccessful();
				if (!error) {
					Map<String, String> retMap = JsonUtils.OBJECT_MAPPER.readValue(body, Map.class);
					error = !Boolean.TRUE.toString().equalsIgnoreCase(retMap.get("status"));
					if (!error && Boolean.TRUE.toString().equalsIgnoreCase(retMap.get("data"))) {
						RPC_TOKEN_CACHE.put(rpcToken, appId);
						return true;
					}
				}
				// A reply with status true but data not true falls through to the comparison below
				// with a blank appCode, which returns false.
				if (error) {
					throw new RuntimeException("Request Servmeta error:" + result.code() + body);
				}
			}
			return appId.equalsIgnoreCase(appCode);
		} catch (Exception e) {
			logger.error("Request Servmeta error:", e);
			throw new RuntimeException(e);
		}
	}
	
}
