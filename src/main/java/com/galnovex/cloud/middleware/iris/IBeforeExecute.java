package com.galnovex.cloud.middleware.iris;

import com.galnovex.cloud.plugin.IPlugin;

/**
 * 目标方法执行前插件点
 */
public interface IBeforeExecute extends IPlugin {
    // NOOP
}
