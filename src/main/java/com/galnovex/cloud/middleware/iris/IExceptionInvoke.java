package com.galnovex.cloud.middleware.iris;

import com.galnovex.cloud.plugin.IPlugin;

/**
 * 调用阶段的异常插件标记接口
 */
public interface IExceptionInvoke extends IPlugin {

}
