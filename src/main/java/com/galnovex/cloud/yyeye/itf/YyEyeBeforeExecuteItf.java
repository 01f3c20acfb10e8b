package com.galnovex.cloud.yyeye.itf;

import com.galnovex.cloud.mw.serv.Implement;
import com.galnovex.cloud.plugin.IPlugin;

/*******************************************************************************
 * @Title: YyEyeBeforeExecuteItf.java
 * @Package: com.galnovex.cloud.yyeye.itf
 * @Description: 在执行rpc之前的拦截器
 *******************************************************************************/
@Implement(value = "com.galnovex.cloud.isolate.BeforeExecuteProcessor", singleton = true)
public interface YyEyeBeforeExecuteItf extends IPlugin {

}
