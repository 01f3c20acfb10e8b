/*
 * Implements ILogFactory by forwarding both lookups to HelixLoggerFactory, so each call returns a
 * new HelixLogger with the default config.
 */
package com.galnovex.cloud.middleware.logger.impl;

import com.galnovex.cloud.middleware.HelixLoggerFactory;
import com.galnovex.cloud.middleware.model.ILogFactory;
import com.galnovex.cloud.middleware.model.ILogger;

/**
 * @Classname LogFactoryImpl
 * @Description 日志Factory接口 默认实现
 *
 */
public class LogFactoryImpl implements ILogFactory {

    @Override
    public ILogger getLogger(Class clazz,String appCode) {
        return HelixLoggerFactory.getLogger(clazz,appCode);
    }

    @Override
    public ILogger getLogger(Class clazz) {
        return HelixLoggerFactory.getLogger(clazz);
    }
}
