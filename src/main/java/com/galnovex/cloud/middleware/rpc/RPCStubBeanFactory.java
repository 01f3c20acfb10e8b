/*
 * Builds an interface proxy for a remote service and answers each call on it through an invocation
 * chain. Each call packs the method, its parameter types and its arguments into an RPCRequest,
 * runs the request through the IRpcInvokeChain plugins and returns the remote result's value.
 * afterPropertiesSet must run first, because getObject returns null until the proxy exists. For
 * JSON-coded responses the value is re-serialized and read back as the declared return type, with
 * generic type arguments held in a static cache keyed by method.
 */
package com.galnovex.cloud.middleware.rpc;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galnovex.cloud.middleware.iris.RemoteInvocation;
import com.galnovex.cloud.middleware.iris.invoke.IRpcInvokeChain;
import com.galnovex.cloud.plugin.InvokeRequest;
import com.galnovex.cloud.plugin.InvokeResponse;
import com.galnovex.cloud.plugin.PluginManager;
import com.galnovex.cloud.utils.IrisExceptionProcessor;
import com.galnovex.cloud.utils.JacksonUtilHolder;
import com.galnovex.cloud.utils.StringUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.http.MediaType;
import org.springframework.util.ClassUtils;

public class RPCStubBeanFactory implements FactoryBean<Object>, InitializingBean, MethodInterceptor {
	private static final Logger LOG = LoggerFactory.getLogger(RPCStubBeanFactory.class);
	private String   appCode;

	private String   providerId;

	private String   alias;

	private Class<?> serviceInterface;
	
	private Object   serviceProxy;
	
	/**
	 * Used only for return types whose type arguments are not plain classes.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * Maps a key built from the method's generic signature plus ".0" to the Class objects of its
	 * type arguments; it is static, so proxies for different interfaces share it, and an entry is
	 * added only when every argument is a plain class.
	 */
	private static Map<String, Class<?>[]> REFERENCE_MAP = new ConcurrentHashMap<String, Class<?>[]>(64);

	/**
	 * 服务端IP
	 */
	private String serviceIp;

	public void setServiceIp(String serviceIp) {
		this.serviceIp = serviceIp;
	}

	/**
	 * Class loader used when creating the proxy.
	 */
	private ClassLoader beanClassLoader = ClassUtils.getDefaultClassLoader();
	
	public RPCStubBeanFactory(String appCode, String providerId, String alias, Class<?> serviceInterface) {
		this.appCode = appCode;
		this.providerId = providerId;
		this.alias = alias;
		this.serviceInterface = serviceInterface;
	}

	public RPCStubBeanFactory(){

	}
	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setServiceInterface(Class<?> serviceInterface) {
		this.serviceInterface = serviceInterface;
	}

	@Override
	public Class<?> getObjectType() {
		return getServiceInterface();
	}

	public Class<?> getServiceInterface() {
		return this.serviceInterface;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

	@Override
	public Object getObject() {
		return this.serviceProxy;
	}

	public String getAppCode() {
		return appCode;
	}

	public String getProviderId() {
		return providerId;
	}

	public String getAlias() {
		return alias;
	}

	@Override
	public void afterPropertiesSet() {
		if (getServiceInterface() == null) {
			throw new IllegalArgumentException("Property 'serviceInterface' is required");
		}
		this.serviceProxy = new ProxyFactory(getServiceInterface(), this).getProxy(this.beanClassLoader);
		LOG.info("build {}");
	}

	@Override
	public Object invoke(MethodInvocation methodInvocation) throws Throwable {
		// toString is answered locally, with no remote call.
		if (AopUtils.isToStringMethod(methodInvocation.getMethod())) {
			return "RPCStub invoker proxy for service interface [" + getServiceInterface().getName() + "]";
		}
		Class<?>  return_type = methodInvocation.getMethod().getReturnType();
		RemoteInvocation remoteInvocation = new RemoteInvocation(methodInvocation.getMethod().getName(),
				methodInvocation.getMethod().getParameterTypes(), methodInvocation.getArguments());

		// 指定了服务端IP时，作为调用属性传入
		if(StringUtils.isNotBlank(serviceIp)) {
		 	// Passed as the invocation attribute user_define_service_ip, which
		 	// RPCStubBeanFactoryPostProcessor fills from an RpcMock annotation.
		 	remoteInvocation.addAttribute("user_define_service_ip",serviceIp);
		}

		RPCRequest rpcRequest = new RPCRequest(getServiceInterface().getName(), getAppCode(), getProviderId(), getAlias(),
				methodInvocation.getMethod(), remoteInvocation);
		InvokeRequest request = InvokeRequest.get();
		request.setRequest(rpcRequest);
		InvokeResponse response = InvokeResponse.get();
		RPCResponse rpcResponse = new RPCResponse();
		response.setResponse(rpcResponse);
		Throwable framework_exception = null;
		// An exception from the plugin chain is kept instead of thrown, so IrisExceptionProcessor
		// sees it together with the request and response.
		try {
			PluginManager.invoke(IRpcInvokeChain.class, request, response);
		} catch (Exception ex) {
			framework_exception = ex;
		}
		IrisExceptionProcessor.ProcessException(request, response, framework_exception);
		rpcResponse =response.getResponse(RPCResponse.class);
		// A missing result yields null, also for primitive return types.
		if (null == rpcResponse.getRemoteInvocationResult())
			return null;
		Object return_obj = rpcResponse.getRemoteInvocationResult().getValue();
		try {
			String codec_type = (String) response.getAttribute("codec.type");
			if (!StringUtils.isBlank(codec_type) && codec_type.equals(MediaType.APPLICATION_JSON_UTF8_VALUE)) {
				boolean isGeneric = false;
				String reference_key = null;
				StringBuilder sb = new StringBuilder();
				Class<?>[] reference_list = null;
				try {
					 // For a non-generic return type this cast throws ClassCastException; the
					 // empty catch then leaves isGeneric false, and the plain fromJson branch
					 // runs.
					 ParameterizedType generic_type = (ParameterizedType) methodInvocation.getMethod().getGenericReturnType();
					 isGeneric = true;
					 String methodName = methodInvocation.getMethod().toGenericString();
					 sb.append(methodName).append(".").append(0);
					 Type[] type_list = generic_type.getActualTypeArguments();
					 Class<?>[]  sub_generic_array = null;
					 if(type_list.length > 0) {
						 sub_generic_array = new Class[type_list.length];
						 for(int i=0;i<type_list.length;i++){
							 // A nested generic such as Map<String, List<User>> makes this cast
							 // throw, leaving reference_key and reference_list null while
							 // isGeneric is true, so the whole declared type is used below.
							 sub_generic_array[i] = (Class) type_list[i];
						 }
					 }
					 reference_key = sb.toString();
					 reference_list = REFERENCE_MAP.get(reference_key);
					 // The first call for a method stores its argument classes; later calls reuse
					 // the stored array and skip building a new one.
					 if(reference_list == null && sub_generic_array != null){
						 reference_list = sub_generic_array;
					 	 REFERENCE_MAP.put(reference_key, reference_list);
					 }
				} catch (Exception ignored) {}
				// The decoded value is written back to JSON so it can be read again as the
				// declared type; for List<User> it goes to fromJson2GenericCls with List.class and
				// [User.class].
				String json = JacksonUtilHolder.toJson(return_obj);
				if(isGeneric && reference_list == null)  {
					// a nested generic or wildcard type argument is no Class: read with the whole declared type
					return_obj = MAPPER.readValue(json, MAPPER.getTypeFactory().constructType(methodInvocation.getMethod().getGenericReturnType()));
				}
				else if(isGeneric)  {
					return_obj = JacksonUtilHolder.fromJson2GenericCls(json, return_type, reference_list);
				}
				else {
					return_obj = JacksonUtilHolder.fromJson(json, return_type);
				}
			}
		} catch (Exception ex) {
			// On any conversion failure the warning is logged and the value is returned as the
			// codec produced it.
			LOG.warn("RPCStubBeanFactory returntype can't matching {}", methodInvocation.getMethod(), ex);
		}
		return return_obj;
	}
}
