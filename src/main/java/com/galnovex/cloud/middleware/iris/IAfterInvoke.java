package com.galnovex.cloud.middleware.iris;

import com.galnovex.cloud.plugin.IPlugin;

/**
 * Rpc调用后插件
 * 
 */
public interface IAfterInvoke extends IPlugin {

    // NOOP

}
