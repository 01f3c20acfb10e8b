/*
 * Starts the consumer-side span before an RPC call leaves. It fills the outgoing remote invocation
 * with server and caller identity, the RPC token and a link trace, opens a span through IrisTracer
 * and puts it in scope, then stores the span and scope on the invoke request, where
 * AfterInvokeProcessor reads them. The span is tagged with method signature, interface, alias and
 * profile.
 */
package com.galnovex.cloud.isolate;

import brave.Span;
import brave.Tracer;

import com.galnovex.cloud.constant.RemoteCallConstants;
import com.galnovex.cloud.constants.IrisTraceKeys;
import com.galnovex.cloud.constants.YyeyeConstants;
import com.galnovex.cloud.middleware.AppRPContext;
import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.middleware.iris.RemoteInvocation;
import com.galnovex.cloud.middleware.rpc.RPCRequest;
import com.galnovex.cloud.plugin.InvokeChain;
import com.galnovex.cloud.plugin.InvokeRequest;
import com.galnovex.cloud.plugin.InvokeResponse;
import com.galnovex.cloud.tracer.IrisTracer;
import com.galnovex.cloud.utils.MethodUtil;
import com.galnovex.cloud.yyeye.itf.YyEyeBeforeInvokeItf;

import org.apache.commons.lang3.StringUtils;

/**
 * rpc consumer请求发起，设置traceid插件<br>
 */
public class BeforeInvokeProcessor implements YyEyeBeforeInvokeItf ,RemoteCallConstants {


    @Override
    public void run(InvokeRequest request, InvokeResponse response, InvokeChain chain) {

        RPCRequest rpcRequest = request.getRequest(RPCRequest.class);
        RemoteInvocation remoteInvocation;

        // Checked exceptions are wrapped in a RuntimeException keeping the message and cause;
        // runtime exceptions propagate unchanged, so the call fails before the span is stored.
        try{
            remoteInvocation = rpcRequest.getRemoteInvocation();
            // These attributes are added before handleConsumerStart, so they are already on the
            // invocation when the span starts.
            remoteInvocation.addAttribute(IrisTraceKeys.SERVER_APPID, rpcRequest.getAppCode());
            remoteInvocation.addAttribute(IrisTraceKeys.SERVER_PROVIDER_ID, rpcRequest.getProviderId());
            remoteInvocation.addAttribute(IrisTraceKeys.SERVICE_INTERFACE, rpcRequest.getServiceInterface());
            remoteInvocation.addAttribute(IrisTraceKeys.SERVICE_ALIAS, rpcRequest.getAlias());
            remoteInvocation.addAttribute("appId", AppRuntimeEnvironment.getAppCode());
            remoteInvocation.addAttribute("RPCToken", AppRPContext.getRpcToken());
            remoteInvocation.addAttribute("providerId", AppRuntimeEnvironment.getProviderId());
            remoteInvocation.addAttribute("linktrace", getLinkTrace());
            //开启调用链
            IrisTracer irisTracer = getTracer();
            Span span = irisTracer.handleConsumerStart(remoteInvocation,null);
            Tracer.SpanInScope ws = irisTracer.spanWithinScope(span);

            // AfterInvokeProcessor reads these exact keys; they must stay in step with it and with
            // YyeyeConstants.
            request.setAttribute("rpc_customer_request_span", span);
            request.setAttribute("rpc_customer_request_scope", ws);
            span.tag("rpc.methodName", MethodUtil.getMethodSignature(remoteInvocation));
            span.tag("rpc.serviceInterface", rpcRequest.getServiceInterface());
            // A null alias is tagged as an empty string.
            span.tag("rpc.alias", StringUtils.defaultString(rpcRequest.getAlias()));
            span.tag("rpc.profile", AppRuntimeEnvironment.getProfile());

            // The YyEyeBeforeInvoke wrapper runs the rest of the chain, and the remote call runs
            // after it, inside this span's scope.
        }catch (Exception e){
            if(e instanceof RuntimeException){
                throw (RuntimeException) e;
            }
            throw new RuntimeException(e.getMessage(),e);
        }
    }

    @Override
    public int order() {
        return 101;
    }

    @Override
    public String getPluginName() {
        return YyeyeConstants.BeforeInvokeProcessor_plugin_name;
    }


    /**
     * Returns the link trace held by CTX_LINK_TRACE from RemoteCallConstants, falling back to
     * appCode_providerId only when it is null. With appCode "order" and providerId "p1", the
     * result is "order_p1"; an empty string in the context is returned as is.
     */
    public static String getLinkTrace(){
        // 上下文中没有 linkTrace 时，默认为 appCode_providerId
        String linkTrace = CTX_LINK_TRACE.get();
        if(null==linkTrace){
            linkTrace = new StringBuilder(AppRuntimeEnvironment.getAppCode()).append("_").append(AppRuntimeEnvironment.getProviderId()).toString();
        }
        return linkTrace;
    }

    /**
     * Same IrisTracer that AfterInvokeProcessor and BeforeExecuteProcessor get from ToolsHolder.
     */
    public static IrisTracer getTracer() {
        return ToolsHolder.getIris_tracer();
    }



}
