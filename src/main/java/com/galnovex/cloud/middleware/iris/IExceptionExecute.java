package com.galnovex.cloud.middleware.iris;

import com.galnovex.cloud.plugin.IPlugin;

/**
 * 执行阶段的异常插件标记接口
 */
public interface IExceptionExecute extends IPlugin {

}
