/*
 * Forwards each IRpcInvokeChain method it overrides to the implementation that MwLocator returns
 * for that interface, so the adapter adds no logic of its own.
 */
package com.galnovex.cloud.middleware.rpc;

import com.galnovex.cloud.middleware.iris.invoke.IRpcInvokeChain;
import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.plugin.InvokeChain;
import com.galnovex.cloud.plugin.InvokeRequest;
import com.galnovex.cloud.plugin.InvokeResponse;

public class RestRPCInvokerChain implements IRpcInvokeChain {
    /**
     * Static and resolved when the class loads, so every instance of this adapter shares one
     * delegate.
     */
    private static IRpcInvokeChain chainholder = MwLocator.lookup(IRpcInvokeChain.class);

    @Override
    public void run(InvokeRequest request, InvokeResponse response, InvokeChain chain) {
        chainholder.run(request, response, chain);
        chain.run(request, response, chain);
    }

    @Override
    public void invoke(InvokeRequest request, InvokeResponse response) throws Exception {
        chainholder.invoke(request, response);
    }

    @Override
    public int order() {
        return chainholder.order();
    }

    @Override
    public String getPluginName() {
        return chainholder.getPluginName();
    }
}
