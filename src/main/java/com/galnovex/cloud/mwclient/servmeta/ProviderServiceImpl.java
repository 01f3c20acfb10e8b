/*
 * Provider-side entry points: they list the scanned remote-call classes, upload service metadata
 * in the background, and run an incoming invocation through RemoteCallExecutor.
 */
package com.galnovex.cloud.mwclient.servmeta;

import com.galnovex.cloud.exception.PluginExceptionHandler;
import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.middleware.iris.ExecuteResult;
import com.galnovex.cloud.middleware.iris.IProviderService;
import com.galnovex.cloud.middleware.iris.RemoteInvocation;
import com.galnovex.cloud.middleware.rpc.RemoteCallExecutor;
import com.galnovex.cloud.mwclient.servmeta.utils.ServMetaUtils;
import com.galnovex.cloud.scan.RemoteCallFinder;

import java.util.Set;

public class ProviderServiceImpl implements IProviderService {
	
	@Override
	public Set<Class<?>> getAllRemoteCallClass(){
		return RemoteCallFinder.getAllRemoteCallClass();
		
	}
	@Override
	public void uploadServMeta(){
		//异步上传服务元数据
		new Thread(new Runnable() {
			@Override
			public void run(){
				
				ServMetaUtils.registService(AppRuntimeEnvironment.getAccessKey(), AppRuntimeEnvironment.getAccessSecret(), AppRuntimeEnvironment.getAppCode(), "");
			}
		} ,"uploadServMetaThread").start();
	}

	@Override
	public ExecuteResult getExecuteResult(String serviceName, RemoteInvocation invocation) {
		ExecuteResult remoteInvocationResult =null;
		try {
			// The alias stays null, so the target is looked up by service name alone.
			String alias =null;
			Object targetObject = RemoteCallExecutor.getTargetObject(serviceName,alias);
			remoteInvocationResult = RemoteCallExecutor.invokeAndCreateResult(invocation, targetObject);
		} catch (Exception ex) {
			RuntimeException finalex = PluginExceptionHandler.getRemoteRuntimeException(ex);
			
			remoteInvocationResult = new ExecuteResult(finalex);
		}
		
		return remoteInvocationResult;
	}

}
