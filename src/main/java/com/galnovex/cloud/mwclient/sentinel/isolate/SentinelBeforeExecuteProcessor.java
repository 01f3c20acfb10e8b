/*
 * Runs before a remote call reaches its target. It builds the method signature from the
 * invocation, enters the flow-control entry for it and resolves the target method. It then runs
 * the token and access check with the caller's ids. The entry is saved on the request as
 * "sentinel_entry" for the after-step to exit, and the caller's provider and app ids are put on
 * the thread for the interceptor to read. Access refusals and flow-control blocks become
 * PluginRuntimeException with separate codes. Reflection failures are only logged and stored on
 * the response as "exception".
 */
package com.galnovex.cloud.mwclient.sentinel.isolate;

import com.galnovex.cloud.exception.PluginRuntimeException;
import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.middleware.iris.RemoteInvocation;
import com.galnovex.cloud.mwclient.apiauth.intercept.ApiAuthException;
import com.galnovex.cloud.mwclient.apiauth.intercept.ApiAuthInterceptor;
import com.galnovex.cloud.mwclient.apiauth.intercept.InvokeType;
import com.galnovex.cloud.mwclient.sentinel.constant.StatKeyConstants;
import com.galnovex.cloud.mwclient.sentinel.itf.SentinelBeforeExecuteItf;
import com.galnovex.cloud.mwclient.sentinel.model.Entry;
import com.galnovex.cloud.mwclient.sentinel.model.context.SentinelThreadLocal;
import com.galnovex.cloud.mwclient.sentinel.model.exception.SentinelBlockedException;
import com.galnovex.cloud.plugin.InvokeChain;
import com.galnovex.cloud.plugin.InvokeRequest;
import com.galnovex.cloud.plugin.InvokeResponse;
import com.galnovex.cloud.utils.ApiCommonUtils;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description SentinelBeforeExecuteProcessor.java的实现描述：SentinelBeforeExecuteProcessor
 */

public class SentinelBeforeExecuteProcessor implements SentinelBeforeExecuteItf {
	private Logger log = LoggerFactory.getLogger(SentinelBeforeExecuteProcessor.class);

	@Override
	public void run(InvokeRequest request, InvokeResponse response, InvokeChain chain) {

		Object targetObject = request.getAttribute("target", Object.class);
		RemoteInvocation invocation = request.getAttribute("method_invocation",
		        RemoteInvocation.class);

		Entry entry = null;
		String methodSignature = null;
		String methodname = null;
		try {
			String serviceInterface = (String) invocation.getAttribute("ServiceInterface");
			methodSignature = ApiCommonUtils.getMethodSignature(serviceInterface, invocation.getMethodName(),
			        invocation.getParameterTypes());
			/**
			 * sentinel流量控制
			 */
			entry = Entry.enter(methodSignature);
			// Stored right after entering so the after-step can exit the entry even if the auth
			// check below throws.
			request.setAttribute("sentinel_entry", entry);
			/**
			 * 阉割版服务鉴权
			 */
			Class<?> targetClass = ApiCommonUtils.getTargetClass(serviceInterface);
			Method targetMethod = ApiCommonUtils.getTargetMethod(serviceInterface, invocation.getMethodName(),
			        invocation.getParameterTypes());
			// No method matches the interface signature, so the special method name and parameter
			// types carried on the invocation are looked up on the target object instead.
			if (targetMethod == null) {
				String specialMethod = (String) invocation.getAttribute("special_method");
				Class<?>[] specialparamTypes = (Class<?>[]) invocation.getAttribute("special_method_param_types");
				targetMethod = ApiCommonUtils.getSpecialTargetMethod(targetObject, specialMethod, specialparamTypes);
			}

			methodname = targetMethod.getName();

			// 附带客户端providerId到当前线程堆栈
			String clientProviderId = invocation.getAttribute("providerId").toString();
			String clientAppId = invocation.getAttribute("appId").toString();
			// Like the two ids above, the token must be set on the invocation, since toString is
			// called on it directly.
			String rpcToken = invocation.getAttribute("RPCToken").toString();
			// Attached before the interceptor runs, because it reads both ids back from the
			// thread.
			SentinelThreadLocal.attachProviderId(clientProviderId);
			SentinelThreadLocal.attachAppId(clientAppId);

			ApiAuthInterceptor.interceptApiServiceMethod(targetObject, targetClass, targetMethod, methodSignature,
			        InvokeType.SPRING_REMOTE, rpcToken);

		} catch (NoSuchMethodException e) {
			log.error("sentinel error:NoSuchMethodException", e);
			// Not rethrown: the error is only recorded on the response for later steps to inspect.
			response.setAttribute("exception", e);

		} catch (SecurityException e) {
			log.error("sentinel error:SecurityException", e);
			response.setAttribute("exception", e);

		} catch (ApiAuthException e) {
			log.error("sentinel error 4001 No access to the service", e);
			// The message names this application's own provider id and app code from the runtime
			// environment, not the caller's, plus the method name resolved above.
			String errorstr = "sentinel error 4001 No access to the service[" + "providerId:"
			        + AppRuntimeEnvironment.getProviderId() + "]," + "[appcode:"
			        + AppRuntimeEnvironment.getAppCode() + "],[method:" + methodname + "]";
			throw new PluginRuntimeException(StatKeyConstants.SENTINEL_AUTH_EXCEPTION_CODE,errorstr,this.getPluginName(),true);
		} catch (SentinelBlockedException e) {
			log.error("sentinel error 4002 exceeds the maximum limit ", e);

			// Uses the full signature, because a block raised on entering happens before
			// methodname is set.
			String errorstr = "sentinel error 4002 exceeds the maximum limit [" + "providerId:"
			        + AppRuntimeEnvironment.getProviderId() + "]," + "[appcode:"
			        + AppRuntimeEnvironment.getAppCode() + "],[method:" + methodSignature + "]";
			throw new PluginRuntimeException(StatKeyConstants.SENTINEL_BLOCK_EXCEPTION_CODE,errorstr, this.getPluginName(),true);
		}
		// The wrapper continues the chain once this returns, outside the proxy, so that a later
		// plug-in's refusal reaches the caller as it is.
	}
	
	

	@Override
	public int order() {
		return 102;
	}

	@Override
	public String getPluginName() {
		return "SentinelBeforeExecuteProcessor";
	}

}
