package com.galnovex.cloud.middleware.iris;

import com.galnovex.cloud.plugin.IPlugin;

/**
 * Rpc调用前插件
 */
public interface IBeforeInvoke extends IPlugin {

    // NOOP

}
