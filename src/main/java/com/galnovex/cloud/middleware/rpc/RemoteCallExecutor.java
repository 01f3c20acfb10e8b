/*
 * Runs a remote call against a local service object and turns the outcome into an ExecuteResult,
 * calling plugin hooks along the way. getTargetObject asks the IExecuteTargetLoader plugins for
 * the service instance. invokeAndCreateResult checks which instance the call is addressed to, runs
 * invoke, and wraps either the value or the failure. invoke resolves the method, fires
 * IBeforeExecute, calls the target, and converts a declared or whitelisted exception into
 * ApiDeclarativeException. The hooks share one request and response and fire in this order:
 * before, then success or exception, then after.
 */
package com.galnovex.cloud.middleware.rpc;

import com.galnovex.cloud.bean.SpecialTargetObject;
import com.galnovex.cloud.exception.ApiDeclarativeException;
import com.galnovex.cloud.exception.ExceptionWhiteListUtils;
import com.galnovex.cloud.exception.PluginRuntimeException;
import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.middleware.iris.ExecuteResult;
import com.galnovex.cloud.middleware.iris.IAfterExecute;
import com.galnovex.cloud.middleware.iris.IBeforeExecute;
import com.galnovex.cloud.middleware.iris.IExceptionExecute;
import com.galnovex.cloud.middleware.iris.IExecuteTargetLoader;
import com.galnovex.cloud.middleware.iris.ISuccessExecute;
import com.galnovex.cloud.middleware.iris.RemoteInvocation;
import com.galnovex.cloud.plugin.InvokeRequest;
import com.galnovex.cloud.plugin.InvokeResponse;
import com.galnovex.cloud.plugin.PluginManager;
import com.galnovex.cloud.utils.ServInstUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 远程调用的核心执行器
 *
 */
public class RemoteCallExecutor {

	final static Logger logger = LoggerFactory.getLogger(RemoteCallExecutor.class);
	
	/**
	 * Passes the class name and alias to the loader plugins as request attributes and returns
	 * whatever object the response holds; a null here is reported by invokeAndCreateResult as
	 * Service not found.
	 */
	public static Object getTargetObject (String servName, String alias) {
		InvokeRequest request = new InvokeRequest();
		InvokeResponse response = new InvokeResponse();
		request.setAttribute("serviceClassName", servName);
		request.setAttribute("alias", alias);
		return PluginManager.invoke(IExecuteTargetLoader.class, request, response).getResponse(Object.class);
	}

	protected static Object invoke(RemoteInvocation invocation, Object targetObject, InvokeRequest request, InvokeResponse response)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, Throwable {

		if (logger.isTraceEnabled()) {
			logger.trace("Executing " + invocation);
		}
		Method apiServiceMethod = null;
		boolean special_obj = false;
		try {
			if(targetObject.getClass().isAssignableFrom(SpecialTargetObject.class)) {
				special_obj = true;
			}
			// For a SpecialTargetObject the real target is its wrapped value, and the method comes
			// from the name and parameter types the wrapper carries instead of from the
			// invocation; both are copied onto the invocation, which reaches the hooks as
			// method_invocation.
			if(special_obj) {
				String methodname = ((SpecialTargetObject) targetObject).getTarget_method_name();
				Class<?>[] paramtypes = ((SpecialTargetObject) targetObject).getTarget_method_paramTypes();
				apiServiceMethod = ((SpecialTargetObject) targetObject).getValue().getClass().getMethod(methodname, paramtypes);
				Object real_obj = ((SpecialTargetObject) targetObject).getValue();
				invocation.addAttribute("special_method", methodname);
				invocation.addAttribute("special_method_param_types", paramtypes);
				targetObject = real_obj;
			}else {
				apiServiceMethod = targetObject.getClass().getMethod(invocation.getMethodName(), invocation.getParameterTypes());
			}
			// Set before IBeforeExecute so the hooks receive the unwrapped target and the
			// invocation.
			request.setAttribute("target", targetObject );
			request.setAttribute("method_invocation", invocation );
			//ServiceExecutor执行前
			PluginManager.invoke( IBeforeExecute.class , request , response );
			if(special_obj) {
				// The special method gets the whole invocation as its single argument, while a
				// normal call lets the invocation invoke itself on the target.
				return apiServiceMethod.invoke(targetObject, invocation);
			}else {
				return invocation.invoke(targetObject);
			}
		} catch (NoSuchMethodException ex) {
			if (logger.isDebugEnabled()) {
				logger.warn("Could not find target method for " + invocation, ex);
			}
			throw ex;
		} catch (IllegalAccessException ex) {
			if (logger.isDebugEnabled()) {
				logger.warn("Could not access target method for " + invocation, ex);
			}
			throw ex;
		} catch (InvocationTargetException ex) {
			if (logger.isDebugEnabled()) {
				logger.debug("Target method failed for " + invocation, ex.getTargetException());
			}
			Throwable tr = ex.getTargetException();
			Class<?>[] exClses = null ;
			if(null!=apiServiceMethod) {
				exClses = apiServiceMethod.getExceptionTypes();
			}
			// Conversion only happens when the method declares exceptions; the thrown class must
			// equal a declared type exactly or be whitelisted by name. For example, a method
			// declaring IOException that throws FileNotFoundException rethrows it unchanged unless
			// that name is whitelisted.
			if(ArrayUtils.isNotEmpty(exClses)){
				for(Class<?> exCls : exClses) {
					if(tr.getClass() == exCls || ExceptionWhiteListUtils.containException(tr.getClass().getName())){
						// 方法上是声明的异常，转为 ApiDeclarativeException ，不是声明的异常，直接抛出
						ApiDeclarativeException declearEx = new ApiDeclarativeException(tr.getMessage(),tr);
						declearEx.setStackTrace(tr.getStackTrace());
						throw declearEx;
					}
				}
			}
			throw tr;
		}
	}
	
	/**
	 * 
	 * 远程动态调用，并抓所有执行异常创建返回结果
	 * @param invocation 调用元数据
	 * @param targetObject 执行服务
	 * @return ExecuteResult
	 */
	public static ExecuteResult invokeAndCreateResult(RemoteInvocation invocation, Object targetObject){
		InvokeRequest request = InvokeRequest.get();
        InvokeResponse response = InvokeResponse.get();
        ExecuteResult result = null ;
		try {
			// The finally block still runs for this early return, so IAfterExecute sees the
			// Service not found result.
			if(targetObject == null) {
				result = new ExecuteResult(new IllegalArgumentException("Service not found"));
				return result;
			}
			
			String destInst = Objects.toString(invocation.getAttribute("rpc.destInst"),null);
			String myInst = ServInstUtils.buildInstIdentifier(AppRuntimeEnvironment.getAppCode(), AppRuntimeEnvironment.getProviderId(), AppRuntimeEnvironment.getProfile());
			// A call addressed to a different instance is refused; rpc.destInst is compared with
			// this app's identifier ignoring case, and an absent attribute skips the check.
			if(null != destInst && !StringUtils.equalsIgnoreCase(destInst, myInst)) {
				throw new RuntimeException("Invoke target mismatch, invoke target: " + destInst + ", current service:" + myInst );
			}
			Object value = invoke(invocation, targetObject, request, response); //执行
            
            result = new ExecuteResult(value);
            
            // This runs after the result is built; if a success hook throws, the catch replaces
            // that result with a failure.
            PluginManager.invoke( ISuccessExecute.class , request , response );
		} catch (Throwable ex) {
			//声明的api异常错误，不需要重新创建异常
			if(ApiDeclarativeException.class == ex.getClass() || PluginRuntimeException.class == ex.getClass())  {
				
				result = new ExecuteResult(ex);
			}else {
				RuntimeException finalex = new RuntimeException(ex.getMessage());
				finalex.setStackTrace(ex.getStackTrace());
				
				result = new ExecuteResult(finalex);
			}
            
            PluginManager.invoke( IExceptionExecute.class , request , response );
			
		} finally{
			// Whichever path was taken, the final result is stored before the after hooks run.
			response.setAttribute( "result" , result );
            PluginManager.invoke( IAfterExecute.class , request , response );
			
		}
		
		return result;
	}
}
