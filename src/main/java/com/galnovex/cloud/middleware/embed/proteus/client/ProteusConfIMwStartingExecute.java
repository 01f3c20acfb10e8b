/*
 * Startup plugin that hands its order and plugin name to an implementation found through
 * MwLocator. That implementation is looked up once, when the class is first loaded. The plugin
 * runs the implementation only when ProteusConfContext.USE_SPRING is false.
 */
package com.galnovex.cloud.middleware.embed.proteus.client;

import com.galnovex.cloud.middleware.embed.proteus.client.context.ProteusConfContext;
import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.mwclient.itf.IMwStarting;
import com.galnovex.cloud.plugin.InvokeChain;
import com.galnovex.cloud.plugin.InvokeRequest;
import com.galnovex.cloud.plugin.InvokeResponse;

public class ProteusConfIMwStartingExecute implements IMwStarting {

    
    private static ProteusConfIMwStartingExecuteItf chainholder;
    
    static {
        // The static initializer resolves this once; order() and getPluginName() depend on it
        // being set.
        chainholder = MwLocator.lookup(ProteusConfIMwStartingExecuteItf.class);
    }
    
    @Override
    public void run(InvokeRequest request, InvokeResponse response, InvokeChain chain) {
        if(!ProteusConfContext.USE_SPRING){
            chainholder.run(request, response, chain);
        }
        // Runs in both branches, so the chain continues whether or not the delegate ran.
        chain.run(request, response,  chain);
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
