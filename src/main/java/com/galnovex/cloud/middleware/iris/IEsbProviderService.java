/*
 * Returns the ExecuteResult of a remote invocation for a given group.
 */
package com.galnovex.cloud.middleware.iris;

import com.galnovex.cloud.mw.serv.Implement;

@Implement("com.galnovex.cloud.mwclient.servmeta.EsbProviderServiceImpl")
public interface IEsbProviderService {
	ExecuteResult getExecuteResult(String group, RemoteInvocation ri);
}
