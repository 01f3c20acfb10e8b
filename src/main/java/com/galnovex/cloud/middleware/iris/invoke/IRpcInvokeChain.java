package com.galnovex.cloud.middleware.iris.invoke;

import com.galnovex.cloud.mw.serv.Implement;
import com.galnovex.cloud.plugin.IPlugin;
import com.galnovex.cloud.plugin.InvokeRequest;
import com.galnovex.cloud.plugin.InvokeResponse;

/**
 * RPC调用链
 */
@Implement(value = "com.galnovex.cloud.middleware.rpc.RestRPCInvoker", singleton = true)
public interface IRpcInvokeChain extends IPlugin {

    /**
     * 执行一次远程调用
     */
    void invoke(InvokeRequest invokeRequest, InvokeResponse invokeResponse) throws Exception;
}
