/*
 * Hooks the after-invoke point of the plugin chain by handing each call to the YyEyeAfterInvokeItf
 * instance that MwLocator returns. order and getPluginName pass the delegate's values through, so
 * the delegate decides the hook's position and name.
 */
package com.galnovex.cloud.yyeye.extention;

import com.galnovex.cloud.middleware.iris.IAfterInvoke;
import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.plugin.InvokeChain;
import com.galnovex.cloud.plugin.InvokeRequest;
import com.galnovex.cloud.plugin.InvokeResponse;
import com.galnovex.cloud.yyeye.itf.YyEyeAfterInvokeItf;

/*******************************************************************************
 * @Title: YyEyeAfterInvoke.java
 * @Package com.galnovex.cloud.yyeye.extention
 * @Description: 插入到onemw的点
 *******************************************************************************/
public class YyEyeAfterInvoke implements IAfterInvoke {

    /**
     * Looked up once, when the class is initialised, and shared by every instance.
     */
    private static YyEyeAfterInvokeItf chainholder = MwLocator.lookup(YyEyeAfterInvokeItf.class);

    @Override
    public void run(InvokeRequest req, InvokeResponse res, InvokeChain chain) {
        chainholder.run(req, res, chain);
        // Runs only after the delegate returns, so an exception from the delegate stops the rest
        // of the chain.
        chain.run(req, res, chain);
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
