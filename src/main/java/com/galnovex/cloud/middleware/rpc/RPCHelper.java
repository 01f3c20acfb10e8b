/*
 * Tags a RemoteInvocation with routing and identity attributes, then hands the request and an
 * empty RPCResponse to a caller-supplied callback that fills the response. getLinkTrace supplies
 * the trace attribute: the value held in CTX_LINK_TRACE when one is present, or otherwise one
 * built from the app code and provider id.
 */
package com.galnovex.cloud.middleware.rpc;

import com.galnovex.cloud.constant.RemoteCallConstants;
import com.galnovex.cloud.middleware.AppRPContext;
import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.middleware.iris.RemoteInvocation;

public class RPCHelper implements RemoteCallConstants {

    @Deprecated
    public static RPCResponse doRPC(RemoteInvocation remoteInvocation , RPCRequest rpcRequest,
                                        RPCallback
            rpcCallback) throws Exception {
        remoteInvocation.addAttribute("ServiceInterface", rpcRequest.getServiceInterface());
        remoteInvocation.addAttribute("alias", rpcRequest.getAlias());
        remoteInvocation.addAttribute("appId", AppRuntimeEnvironment.getAppCode());
        remoteInvocation.addAttribute("RPCToken", AppRPContext.getRpcToken());
        remoteInvocation.addAttribute("providerId", AppRuntimeEnvironment.getProviderId());
        remoteInvocation.addAttribute("linktrace", getLinkTrace());

        RPCResponse rpcResponse = new RPCResponse();
        // Values the callback sets on rpcResponse are what doRPC returns; an exception from the
        // callback propagates to the caller.
        rpcCallback.callback(rpcRequest,rpcResponse);

        return rpcResponse;
    }

    public static String getLinkTrace(){
        String linkTrace = CTX_LINK_TRACE.get();
        // Fallback when no trace is held. For example, app code "crm" and provider id "7" give
        // "crm_7".
        if(null == linkTrace){
            linkTrace = new StringBuilder(AppRuntimeEnvironment.getAppCode()).append("_")
                    .append(AppRuntimeEnvironment.getProviderId()).toString();
        }
        return linkTrace;
    }

}
