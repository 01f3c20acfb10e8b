/*
 * Hooks the before-execute point of the plugin chain by handing each call to the
 * YyEyeBeforeExecuteItf instance that MwLocator returns. order and getPluginName pass the
 * delegate's values through, so the delegate decides the hook's position and name.
 */
package com.galnovex.cloud.yyeye.extention;

import com.galnovex.cloud.middleware.iris.IBeforeExecute;
import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.plugin.InvokeChain;
import com.galnovex.cloud.plugin.InvokeRequest;
import com.galnovex.cloud.plugin.InvokeResponse;
import com.galnovex.cloud.yyeye.itf.YyEyeBeforeExecuteItf;

/*******************************************************************************
 * @Title: YyEyeBeforeExecute
 * @Package: com.galnovex.cloud.yyeye.extention
 * @Description: 插入到onemw的点
 *******************************************************************************/
public class YyEyeBeforeExecute implements IBeforeExecute {

    /**
     * Looked up once, when the class is initialised, and shared by every instance.
     */
    private static YyEyeBeforeExecuteItf chainholder = MwLocator.lookup(YyEyeBeforeExecuteItf.class);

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
