package com.galnovex.cloud.middleware.iris;

import com.galnovex.cloud.plugin.IPlugin;

/**
 * 目标方法执行后插件点
 */
public interface IAfterExecute extends IPlugin {
    // NOOP
}
