/*
 * Builds HelixLogger instances around an SLF4J logger looked up by class or name. Each gets a new
 * DefaultLoggerConfig and a context from HelixContext.buildContext, which is given the app code
 * when one is passed.
 */
package com.galnovex.cloud.middleware;

import com.galnovex.cloud.middleware.logger.impl.DefaultLoggerConfig;
import com.galnovex.cloud.middleware.model.ILoggerConfig;
import com.galnovex.cloud.middleware.model.LoggerLevel;

import org.slf4j.LoggerFactory;

/**
 * @Classname HelixLoggerFactory
 * @Description 日志Factory
 *
 */
public class HelixLoggerFactory {

    private static final String DEFAULT_LOGGER_PATH = "/var/log/";

    private static final char PATH_SEPARATOR = '/';


    private static HelixLogger getLogger(String logIdentify) {
        org.slf4j.Logger delegate = LoggerFactory.getLogger(logIdentify);
        // Level INFO lets only WARN and ERROR through the filtered path, and ratio 100 means
        // sampling never drops an entry.
        ILoggerConfig loggerConfig = DefaultLoggerConfig.build(LoggerLevel.INFO.getCordin(), 100);
        return HelixLogger.build(delegate, loggerConfig);
    }

    public static HelixLogger getLogger(Class clazz,String appCode) {
        org.slf4j.Logger delegate = LoggerFactory.getLogger(clazz);
        ILoggerConfig loggerConfig = DefaultLoggerConfig.build(LoggerLevel.INFO.getCordin(), 100);
        return HelixLogger.build(delegate, loggerConfig,appCode);
    }


    public static HelixLogger getLogger(Class clazz) {
        org.slf4j.Logger delegate = LoggerFactory.getLogger(clazz);
        ILoggerConfig loggerConfig = DefaultLoggerConfig.build(LoggerLevel.INFO.getCordin(), 100);
        return HelixLogger.build(delegate, loggerConfig);
    }
}
