package com.galnovex.cloud.isolate;

import brave.Span;
import brave.Tracer;

import com.galnovex.cloud.constants.YyeyeConstants;
import com.galnovex.cloud.middleware.iris.RemoteInvocation;
import com.galnovex.cloud.plugin.InvokeChain;
import com.galnovex.cloud.plugin.InvokeRequest;
import com.galnovex.cloud.plugin.InvokeResponse;
import com.galnovex.cloud.tracer.IrisTracer;
import com.galnovex.cloud.yyeye.itf.YyEyeBeforeExecuteItf;

/**
 * rpc provider进来插件<br>
 */
public class BeforeExecuteProcessor implements YyEyeBeforeExecuteItf {

	public void run(InvokeRequest request, InvokeResponse response, InvokeChain chain) {
		RemoteInvocation remoteInvocation =request.getAttribute("method_invocation",RemoteInvocation.class);
		//开启调用链
		IrisTracer irisTracer = ToolsHolder.getIris_tracer();
		// Opens the provider span from the incoming invocation and puts it in scope. Span and
		// scope are stored on the request so AfterExecuteProcessor can close them.
		Span span = irisTracer.handleProviderStart(remoteInvocation,null);
		Tracer.SpanInScope ws = irisTracer.spanWithinScope(span);

		request.setAttribute(YyeyeConstants.RPC_PROVIDER_REQUEST_SPAN, span);
		request.setAttribute(YyeyeConstants.RPC_PROVIDER_REQUEST_SCOPE, ws);
		// The YyEyeBeforeExecute wrapper runs the rest of the chain, and the service method runs
		// after it, with this span still in scope.
	}

	public int order() {
		return 101;
	}

	@Override
	public String getPluginName() {
		return YyeyeConstants.BeforeExecuteProcessor_plugin_name;
	}


}
