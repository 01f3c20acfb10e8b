/*
 * Carries one outgoing call through the invoke chain: the target service interface name, the
 * appCode and providerId that select the provider, an optional alias, and the RemoteInvocation
 * with the method and its arguments. rpcMethod may be null, since DynStub and ESBDynStub build
 * requests from strings and pass null for it.
 */
package com.galnovex.cloud.middleware.rpc;

import com.galnovex.cloud.middleware.iris.RemoteInvocation;

import java.lang.reflect.Method;

public class RPCRequest {
    private String serviceInterface;

    private String appCode;

    private String providerId;

    // 别名
    private String alias;

    private Method rpcMethod;

    private RemoteInvocation remoteInvocation;

    public RemoteInvocation getRemoteInvocation() {
        return remoteInvocation;
    }

    public void setRemoteInvocation(RemoteInvocation remoteInvocation) {
        this.remoteInvocation = remoteInvocation;
    }

    public Method getRpcMethod() {
        return rpcMethod;
    }

    public void setRpcMethod(Method rpcMethod) {
        this.rpcMethod = rpcMethod;
    }

    public String getServiceInterface() {
        return serviceInterface;
    }

    public void setServiceInterface(String serviceInterface) {
        this.serviceInterface = serviceInterface;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public RPCRequest(String serviceInterface, String appCode, String providerId, String alias, Method rpcMethod,
                      RemoteInvocation remoteInvocation) {
        super();
        this.serviceInterface = serviceInterface;
        this.appCode = appCode;
        this.providerId = providerId;
        this.alias = alias;
        this.rpcMethod = rpcMethod;
        this.remoteInvocation = remoteInvocation;
    }

    /**
     * Joins the two with a hyphen, so crm and p01 give "crm-p01"; a null part appears as the text
     * null.
     */
    public String getAppCodeProviderId() {
        return getAppCode() + "-" + getProviderId();
    }
}
