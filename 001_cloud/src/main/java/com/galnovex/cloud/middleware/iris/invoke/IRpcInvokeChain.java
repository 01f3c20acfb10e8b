package com.galnovex.cloud.middleware.iris.invoke;

import com.galnovex.cloud.mw.serv.Implement;
import com.galnovex.cloud.plugin.IPlugin;

/**
 * RPC调用链
 */
@Implement(value = "com.galnovex.cloud.middleware.rpc.RestRPCInvoker", singleton = true)
public interface IRpcInvokeChain extends IPlugin {

}
