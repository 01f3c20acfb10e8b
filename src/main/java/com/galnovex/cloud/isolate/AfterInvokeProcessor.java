/*
 * Closes the consumer-side span of an RPC call. It takes the span and scope that
 * BeforeInvokeProcessor stored on the same invoke request, tags the HTTP status when the response
 * carries one, and hands the RPC status code, span and scope to IrisTracer.handleConsumerFinish.
 */
package com.galnovex.cloud.isolate;

import brave.Span;
import brave.Tracer;

import com.galnovex.cloud.constants.YyeyeConstants;
import com.galnovex.cloud.middleware.rpc.RPCRequest;
import com.galnovex.cloud.middleware.rpc.RPCResponse;
import com.galnovex.cloud.plugin.InvokeChain;
import com.galnovex.cloud.plugin.InvokeRequest;
import com.galnovex.cloud.plugin.InvokeResponse;
import com.galnovex.cloud.tracer.IrisTracer;
import com.galnovex.cloud.yyeye.itf.YyEyeAfterInvokeItf;

import org.apache.commons.lang3.StringUtils;

/**
 * rpc consumer调用结束插件，结束调用链
 */
public class AfterInvokeProcessor implements YyEyeAfterInvokeItf{

    /**
     * Used both as the response attribute to read and as the span tag key to write.
     */
    static final String HTTP_STATUS_CODE = "http.status_code";

    /**
     * Finishes the consumer span stored by BeforeInvokeProcessor under the same attribute keys. If
     * no span was stored (BeforeInvokeProcessor did not get that far), there is nothing to finish.
     * If rpcResponse is null, this throws NullPointerException.
     */
    @Override
    public void run(InvokeRequest request, InvokeResponse response, InvokeChain chain) {

        RPCRequest rpcRequest = request.getRequest(RPCRequest.class);
        RPCResponse rpcResponse = response.getResponse(RPCResponse.class);
        Span span = request.getAttribute("rpc_customer_request_span",Span.class);
        Tracer.SpanInScope ws = request.getAttribute("rpc_customer_request_scope",Tracer.SpanInScope.class);
        if(null == span){
            return;
        }
        IrisTracer irisTracer = ToolsHolder.getIris_tracer();
        String http_status = response.getAttribute(HTTP_STATUS_CODE,String.class);
        // isEmpty treats null and "" alike, so the tag is added only when a non-empty status
        // string is present.
        if(!StringUtils.isEmpty(http_status)){
            span.tag(HTTP_STATUS_CODE, http_status);
        }
        // A null status code is passed on as null rather than as the string "null"; an Integer
        // 200, for example, becomes "200".
        irisTracer.handleConsumerFinish((null == rpcResponse.getStatusCode() ? null : rpcResponse.getStatusCode().toString()),span,ws);
    }

    @Override
    public int order() {
        // Same order value as BeforeInvokeProcessor and BeforeExecuteProcessor.
        return 101;
    }

    @Override
    public String getPluginName() {
        return YyeyeConstants.AfterInvokeProcessor_plugin_name;
    }


}
