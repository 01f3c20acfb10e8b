package com.galnovex.cloud.adapter;

import brave.http.HttpClientAdapter;

import com.galnovex.cloud.constant.RemoteCallConstants;
import com.galnovex.cloud.middleware.rpc.RPCRequest;
import com.galnovex.cloud.middleware.rpc.RPCResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * Maps an RPC call to the HTTP fields of a client span: the call is a POST to
 * /CloudRemoteCall/{alias or interface}/{method}, the invocation's attributes are its headers, and
 * the RPC status code is the response status.
 */
public class IrisClientAdapter extends HttpClientAdapter<RPCRequest, RPCResponse> {

    @Override
    public String method(RPCRequest request) {
        return "POST";
    }

    @Override
    public String url(RPCRequest request) {
        return RemoteCallConstants.SERVLET_PATH + StringUtils.defaultIfBlank(request.getAlias(), request.getServiceInterface())
                + "/" + request.getRemoteInvocation().getMethodName();
    }

    @Override
    public String requestHeader(RPCRequest request, String name) {
        Object value = request.getRemoteInvocation().getAttribute(name);
        return value == null ? null : value.toString();
    }

    @Override
    public Integer statusCode(RPCResponse response) {
        return response.getStatusCode();
    }
}
