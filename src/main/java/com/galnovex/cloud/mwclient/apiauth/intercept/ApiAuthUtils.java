/*
 * Static facade that passes authentication-type lookup and method-signature building straight to
 * ApiCommonUtils.
 */
package com.galnovex.cloud.mwclient.apiauth.intercept;

import com.galnovex.cloud.middleware.rpc.AuthenticationType;
import com.galnovex.cloud.utils.ApiCommonUtils;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 类ApiAuthUtils.java的实现描述：ApiAuthUtils
 */
public class ApiAuthUtils {
    static final Logger logger  = LoggerFactory.getLogger(ApiAuthUtils.class);

    /**
     * The interceptor passes PUBLIC as nullDefault, so an unannotated method and class resolve to
     * public access.
     */
    public static AuthenticationType getAuthenticationType(Method targetMethod, Class<?> targetClass, AuthenticationType nullDefault) {
        return ApiCommonUtils.getAuthenticationType(targetMethod, targetClass, nullDefault);
    }
    
    public static String getMethodSignature(Method method){
    	return ApiCommonUtils.getMethodSignature(method);
    }
}
