/*
 * Startup step that prepares the RPC codecs before it hands control to the rest of the startup
 * chain.
 */
package com.galnovex.cloud.middleware.iris;

import com.galnovex.cloud.middleware.rpc.transport.CodecAdapterFactory;
import com.galnovex.cloud.middleware.rpc.transport.ICodeCImpl;
import com.galnovex.cloud.mwclient.itf.IMwStarting;
import com.galnovex.cloud.plugin.InvokeChain;
import com.galnovex.cloud.plugin.InvokeRequest;
import com.galnovex.cloud.plugin.InvokeResponse;
import com.galnovex.cloud.plugin.PluginManager;

public class IrisStartChain implements IMwStarting {
    /**
     * The codec plugins are registered first; discovery is started by IrisDiscoveryStartChain. The
     * rest of the chain runs only after that is done.
     */
    @Override
    public void run(InvokeRequest request, InvokeResponse response, InvokeChain chain) {
    	
    	// Runs before chain.run, so the codec plugins have run before any later step.
    	initRpcProto();
		
        chain.run(request, response, chain);
    }

	private void initRpcProto() {
		
		CodecAdapterFactory caf = CodecAdapterFactory.getInstance();
		
		// The shared codec factory is set as an attribute on the request that PluginManager passes
		// to the ICodeCImpl plugins.
		InvokeRequest request = InvokeRequest.get();
		
		request.setAttribute(caf);
		
		PluginManager.invoke(ICodeCImpl.class,request,InvokeResponse.get());
	}

	@Override
	public int order() {
		// Fixed order value of 0 for this plugin.
		return 0;
	}

	@Override
	public String getPluginName() {
		return IrisStartChain.class.getSimpleName();
	}
}
