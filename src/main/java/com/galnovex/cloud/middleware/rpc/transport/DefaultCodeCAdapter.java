/*
 * A plugin step that resolves the IDefaultCodecRegister service and has it register codecs into
 * the CodecAdapterFactory carried on the request. It then continues the chain. Its order value is
 * 1.
 */
package com.galnovex.cloud.middleware.rpc.transport;

import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.plugin.InvokeChain;
import com.galnovex.cloud.plugin.InvokeRequest;
import com.galnovex.cloud.plugin.InvokeResponse;

public class DefaultCodeCAdapter implements ICodeCImpl{

	@Override
	public void run(InvokeRequest request, InvokeResponse response,
			InvokeChain chain) {	
		CodecAdapterFactory caf = request.getAttribute(CodecAdapterFactory.class);
		MwLocator.lookup(IDefaultCodecRegister.class).reg(caf);		
		chain.run(request, response, chain);
	}

	@Override
	public int order() {	
		return 1;
	}

	@Override
	public String getPluginName() {
		return DefaultCodeCAdapter.class.getSimpleName();
	}
	
	

	
	

}
