/*
 * Bridges the before-execute hook to a plugin that MwLocator locates once, at class load. Each run
 * hands the call to that plugin first and then continues down the invoke chain. The order and
 * plugin name are also taken from that plugin.
 */
package com.galnovex.cloud.mwclient.sentinel.extention;

import com.galnovex.cloud.middleware.iris.IBeforeExecute;
import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.mwclient.sentinel.itf.SentinelBeforeExecuteItf;
import com.galnovex.cloud.plugin.InvokeChain;
import com.galnovex.cloud.plugin.InvokeRequest;
import com.galnovex.cloud.plugin.InvokeResponse;

public class SentinelBeforeExecute implements IBeforeExecute {

  private static SentinelBeforeExecuteItf chainholder;

  static {
    // Resolved once in the static initializer, so every instance of this class shares the same
    // plugin.
    chainholder = MwLocator.lookup(SentinelBeforeExecuteItf.class);
  }

  public void run(InvokeRequest request, InvokeResponse invokeresponse, InvokeChain invokeChain) {
    chainholder.run(request, invokeresponse, invokeChain);
    // Runs after the located plugin, so that plugin acts on the request before the later links in
    // the chain.
    invokeChain.run(request, invokeresponse, invokeChain);
  }

  public int order() {
    return chainholder.order();
  }


  public String getPluginName() {
    return chainholder.getPluginName();
  }
}
