/*
 * Provider-side contract that uploads service metadata, returns the ExecuteResult of a remote
 * invocation for a group, and reports the remotely callable classes.
 */
package com.galnovex.cloud.middleware.iris;

import com.galnovex.cloud.mw.serv.Implement;

import java.util.Set;

/**
 * Description:IRPC提供接口<br>
 * 注意:该注解实现类在中间件内部使用 不可在业务里直接调用
 * 
 */
@Implement("com.galnovex.cloud.mwclient.servmeta.ProviderServiceImpl")
public interface IProviderService {

	void uploadServMeta();

	ExecuteResult getExecuteResult(String group, RemoteInvocation ri);

	Set<Class<?>> getAllRemoteCallClass();

}
