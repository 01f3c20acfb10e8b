package com.galnovex.cloud.middleware.iris;

import com.galnovex.cloud.plugin.IPlugin;

/**
 * 执行阶段的成功插件标记接口
 */
public interface ISuccessExecute extends IPlugin {

}
