/*
 * Holds what the invoke chain produces for one call: its ExecuteResult and a status code, both
 * null until set.
 */
package com.galnovex.cloud.middleware.rpc;

import com.galnovex.cloud.middleware.iris.ExecuteResult;

public class RPCResponse {
    private ExecuteResult remoteInvocationResult;
    private Integer statusCode;

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }
    
    public ExecuteResult getRemoteInvocationResult() {
        return remoteInvocationResult;
    }

    public void setRemoteInvocationResult(ExecuteResult remoteInvocationResult) {
        this.remoteInvocationResult = remoteInvocationResult;
    }

    /**
     * Leaves both fields null; the stubs attach such an instance before running the chain and then
     * read the result from it.
     */
    public RPCResponse() {

    }

    public RPCResponse(ExecuteResult remoteInvocationResult, Integer statusCode) {
        super();
        this.remoteInvocationResult = remoteInvocationResult;
        this.statusCode = statusCode;
    }
}
