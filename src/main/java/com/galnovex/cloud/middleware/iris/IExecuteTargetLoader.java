package com.galnovex.cloud.middleware.iris;

import com.galnovex.cloud.plugin.IPlugin;

/**
 * 目标对象加载插件点
 */
public interface IExecuteTargetLoader extends IPlugin {
    // NOOP
}
