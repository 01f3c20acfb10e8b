/*
 * doRPC calls this with the request and a fresh response to fill.
 */
package com.galnovex.cloud.middleware.rpc;

public interface RPCallback {
    void callback(RPCRequest rpcRequest,RPCResponse rpcResponse) throws Exception;
}
