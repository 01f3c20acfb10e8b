package com.galnovex.cloud.yyeye.itf;

import com.galnovex.cloud.mw.serv.Implement;
import com.galnovex.cloud.plugin.IPlugin;

/*******************************************************************************
 * @Title: YyEyeAfterInvokeItf.java
 * @Package: com.galnovex.cloud.yyeye.itf
 * @Description: 在执行rpc之后的拦截器
 *******************************************************************************/
@Implement(value = "com.galnovex.cloud.isolate.AfterInvokeProcessor", singleton = true)
public interface YyEyeAfterInvokeItf extends IPlugin {
}
