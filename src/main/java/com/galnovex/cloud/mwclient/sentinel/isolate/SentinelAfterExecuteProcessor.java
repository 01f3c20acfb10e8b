/*
 * Runs after the target call to undo the before-step's setup. It clears the thread-local caller
 * context and exits the flow-control entry that the before-step stored on the request under
 * "sentinel_entry".
 */
package com.galnovex.cloud.mwclient.sentinel.isolate;

import com.galnovex.cloud.mwclient.sentinel.itf.SentinelAfterExecuteItf;
import com.galnovex.cloud.mwclient.sentinel.model.Entry;
import com.galnovex.cloud.mwclient.sentinel.model.context.SentinelThreadLocal;
import com.galnovex.cloud.plugin.InvokeChain;
import com.galnovex.cloud.plugin.InvokeRequest;
import com.galnovex.cloud.plugin.InvokeResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description SentinelAfterExecuteProcessor.java的实现描述：SentinelAfterExecuteProcessor
 */

public class SentinelAfterExecuteProcessor implements SentinelAfterExecuteItf {
    private Logger log = LoggerFactory.getLogger(SentinelBeforeExecuteProcessor.class);

       @Override
       public void run(InvokeRequest request, InvokeResponse response, InvokeChain chain) {
	
	   // Cleared before anything else so the thread carries no caller provider or app id into
	   // later work, even when no entry was stored.
	   SentinelThreadLocal.remove();
	   Entry entry = request.getAttribute("sentinel_entry", Entry.class);
	   // The entry is absent when the before-step failed before entering, for example while
	   // building the method signature.
	   if (entry != null) {
	       entry.exit();
	   }
	   // The wrapper continues the chain once this returns, outside the proxy.
       }


    @Override
    public int order() {
	return 102;
    }

    @Override
    public String getPluginName() {
	return "SentinelBeforeExecuteProcessor";
    }
}
