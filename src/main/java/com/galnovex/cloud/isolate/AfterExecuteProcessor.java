package com.galnovex.cloud.isolate;

import brave.Span;
import brave.Tracer;

import com.galnovex.cloud.middleware.iris.ExecuteResult;
import com.galnovex.cloud.middleware.iris.RemoteInvocation;
import com.galnovex.cloud.plugin.InvokeChain;
import com.galnovex.cloud.plugin.InvokeRequest;
import com.galnovex.cloud.plugin.InvokeResponse;
import com.galnovex.cloud.tracer.IrisTracer;
import com.galnovex.cloud.yyeye.itf.YyEyeAfterExecuteItf;

/**
 * Runs after the provider executes. It finishes the server span for this request, then passes
 * control along the chain.
 */
public class AfterExecuteProcessor implements YyEyeAfterExecuteItf {

	@Override
	public void run(InvokeRequest request, InvokeResponse response, InvokeChain chain) {
		RemoteInvocation remoteInvocation  = request.getAttribute("method_invocation", RemoteInvocation.class);
		
		// Span and scope are read from request attributes. They are absent when the call failed
		// before IBeforeExecute ran (e.g. "Service not found"); then there is nothing to finish.
		Span span = request.getAttribute("rpc_provider_request_span", Span.class);
        Tracer.SpanInScope scope = request.getAttribute("rpc_provider_request_scope", Tracer.SpanInScope.class);
        
        // Only an exception message is recorded. The empty default adds no result tag.
        String resultMsg = "";
        ExecuteResult result = response.getAttribute("result", ExecuteResult.class);
        if(null != result && result.hasException()){
            resultMsg = result.getException().getMessage();
        }
        
        if(null == span){
            return;
        }
        IrisTracer irisTracer = ToolsHolder.getIris_tracer();
        irisTracer.handleProviderFinish(span,resultMsg, null, scope);
        // The YyEyeAfterExecute wrapper continues the chain once this returns.
	}

	@Override
	public int order() {
		return 101;
	}

	@Override
	public String getPluginName() {
		return "yyeye_AfterExecuteProcessor";
	}

}
