/*
 * Resolves reflection details for RPC service methods: the authentication type from the
 * Authentication annotation, a text signature for a method, and the Class or Method behind a
 * service interface name. Auth types and signatures are kept in static maps keyed by Method, which
 * are never cleared. The lookup helpers return null on any failure instead of throwing.
 */
package com.galnovex.cloud.utils;

import com.galnovex.cloud.middleware.rpc.Authentication;
import com.galnovex.cloud.middleware.rpc.AuthenticationType;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiCommonUtils {
    static final Logger logger = LoggerFactory.getLogger(ApiCommonUtils.class);
	private static final ConcurrentHashMap<Method, String> METHOD_SIGNATURE = new ConcurrentHashMap<Method, String>();

	private static final ConcurrentHashMap<Method, AuthenticationType> METHOD_AUTHENTICATION = new ConcurrentHashMap<Method, AuthenticationType>();
  
    /**
     * The method annotation wins over the class annotation, and with neither, nullDefault is used.
     * The first answer is stored per Method, so later calls with another targetClass or default
     * get that stored value.
     */
    public static AuthenticationType getAuthenticationType(Method targetMethod,Class<?> targetClass,AuthenticationType nullDefault) {
    	AuthenticationType ret=METHOD_AUTHENTICATION.get(targetMethod);
    	if(null!=ret) {
    		return ret;
    	}
        Authentication authentication = targetMethod.getAnnotation(Authentication.class);
        if(null ==authentication && targetClass!=null){
        	 authentication = targetClass.getAnnotation(Authentication.class);

        }
         ret = null == authentication ? nullDefault : authentication.value();
      
        METHOD_AUTHENTICATION.put(targetMethod,ret);
        return ret;
    }


    public static String getMethodSignature(String methodName, Class<?>[] parameterTypes, Class<?> targetClass) throws NoSuchMethodException {
        // getMethod finds only public methods, including inherited ones, and throws
        // NoSuchMethodException otherwise.
        Method targetMethod = targetClass.getMethod(methodName, parameterTypes);
		return getMethodSignature(targetMethod);
    }
    
    /**
     * 获取方法签名
     */
    public static String getMethodSignature(Method method) {
		String ret=METHOD_SIGNATURE.get(method);
		if(null!=ret){
			return ret;
		}
		// Builds "className.method(paramType,...)". For example, foo(String, int) in com.x.A gives
		// "com.x.A.foo(java.lang.String,int)", and a method with no parameters gives
		// "com.x.A.foo()".
		Class<?> declaringClass = method.getDeclaringClass();
		StringBuilder methodSignature = new StringBuilder(declaringClass.getName());
        methodSignature.append(".").append(method.getName()).append("(");
        Class<?>[] parameterTypes = method.getParameterTypes();
        for (Class<?> paramType : parameterTypes) {
        	methodSignature.append(paramType.getName()).append(",");
        }
        // Drops the trailing comma left by the loop. This is skipped when there are no parameters,
        // so the "(" stays.
        if(ArrayUtils.isNotEmpty(parameterTypes)) {
        	methodSignature.setLength(methodSignature.length()-1);
        }
        methodSignature.append(")");
         ret = methodSignature.toString();
        logger.info("加入METHOD_SIGNATURE缓存, key:{},value:{}",method.getName(),ret);
        METHOD_SIGNATURE.put(method, ret);
    	return ret;
    }


	/**
     * 获取目标方法
     */
    public static Method getTargetMethod(String serviceInterface, String methodName,
    		Class<?>[] parameterTypes) {
        try {
            // An unknown class makes getTargetClass return null, and the resulting
            // NullPointerException is caught here, so it also gives null.
            return getTargetClass(serviceInterface).getMethod(methodName, parameterTypes);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * 获取目标方法
     */
    public static Method getSpecialTargetMethod(Object targetObject, String methodName,
    		Class<?>[] parameterTypes) {
    	try {
    		return targetObject.getClass().getMethod(methodName, parameterTypes);
    	} catch (Exception e) {
    		return null;
    	}
    }

    /**
     * 获取目标类
     */
    public static Class<?> getTargetClass(String serviceInterface) {
        try {
        	Class<?> cls = CommonCacheUtil.getServiceitfClassCache().get(serviceInterface);
        	if (null == cls) {
        		// The class is cached under the interface name so later lookups skip
        		// Class.forName. A class that fails to load is not stored, so it is tried again.
        		cls = Class.forName(serviceInterface);
        		CommonCacheUtil.getServiceitfClassCache().put(serviceInterface, cls);
        	}
            return cls;
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * 获取方法签名
     */
    public static String getMethodSignature(String serviceInterface, String methodName, Class<?>[] parameterTypes) {
        // Uses the same format as the Method-based version but takes the given name as is and
        // caches nothing. Null parameterTypes gives "name()".
        StringBuilder sb = new StringBuilder(16);
        sb.append(serviceInterface).append(".").append(methodName).append("(");
        if (parameterTypes != null) {
            for (Class<?> paramType : parameterTypes) {
                sb.append(paramType.getName()).append(",");
            }
            if(ArrayUtils.isNotEmpty(parameterTypes)) {
            	sb.setLength(sb.length()-1);
            }
        }
        sb.append(")");
        return sb.toString();
    }

}
