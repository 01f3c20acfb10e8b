/*
 * Logger factory bound by @Implement to a named implementation; it hands out an ILogger per class,
 * optionally per instance name.
 */
package com.galnovex.cloud.middleware.model;

import com.galnovex.cloud.mw.serv.Implement;

/**
 * Log对象工厂. <br>
 */
@Implement("com.galnovex.cloud.middleware.logger.impl.LogFactoryImpl")
public interface ILogFactory {

    public ILogger getLogger(Class<?> clz, String loggerInstanceName);

    public ILogger getLogger(Class<?> clz);
}
