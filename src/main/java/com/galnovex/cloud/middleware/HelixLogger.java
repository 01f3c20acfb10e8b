/*
 * Wraps an SLF4J logger and adds a filtered output. Each level method goes through log(level,
 * message, t), which refreshes traceMap from the shared HelixContext, asks the ILoggerConfig
 * whether to write, and if so formats an Entry with user, app, trace and span data. The info, warn
 * and debug methods also write the plain message to the delegate first, so an accepted call yields
 * two lines. The error methods write only the filtered entry. Use build, or call the setters,
 * before logging, since logger, loggerConfig and helixContext start null.
 */
package com.galnovex.cloud.middleware;

import com.galnovex.cloud.middleware.model.Entry;
import com.galnovex.cloud.middleware.model.HelixContext;
import com.galnovex.cloud.middleware.model.ILogger;
import com.galnovex.cloud.middleware.model.ILoggerConfig;
import com.galnovex.cloud.middleware.model.LoggerLevel;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

/**
 * 日志记录器
 *
 */
public class HelixLogger implements ILogger {

    private Logger logger;
    private ILoggerConfig loggerConfig;
    private HelixContext helixContext;

    /**
     * These are the filter keys passed to ILoggerConfig.canLog. Entries are added or overwritten
     * under userId and appCode but never removed, so a value stays after the context field turns
     * blank.
     */
    private Map<String, String> traceMap = new ConcurrentHashMap<String, String>();

    private static final String USER_ID_KEY = "userId";
    private static final String APP_CODE_KEY = "appCode";

    public Logger getLogger() {
        return logger;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public ILoggerConfig getLoggerConfig() {
        return loggerConfig;
    }

    public void setLoggerConfig(ILoggerConfig loggerConfig) {
        this.loggerConfig = loggerConfig;
    }

    public HelixContext getHelixContext() {
        return helixContext;
    }

    public void setHelixContext(HelixContext helixContext) {
        this.helixContext = helixContext;
    }

    public Map<String, String> getTraceMap() {
        return traceMap;
    }

    public void setTraceMap(Map<String, String> traceMap) {
        this.traceMap = traceMap;
    }

    public static HelixLogger build(Logger logger, ILoggerConfig config) {
        HelixLogger helixLogger = new HelixLogger();
        helixLogger.setLogger(logger);
        helixLogger.setLoggerConfig(config);
        helixLogger.setHelixContext(HelixContext.buildContext());
        return helixLogger;
    }

    public static HelixLogger build(Logger logger, ILoggerConfig config, String appCode) {
        HelixLogger helixLogger = new HelixLogger();
        helixLogger.setLogger(logger);
        helixLogger.setLoggerConfig(config);
        helixLogger.setHelixContext(HelixContext.buildContext(appCode));
        return helixLogger;
    }

    /**
     * Blank or null arguments are skipped, so a call can update only some of the three context
     * fields and never clears one.
     */
    public void injectTraceInfo(String appCode, String traceId, String spanId) {
        if (StringUtils.isNotBlank(appCode)) {
            this.helixContext.setAppCode(appCode);
        }
        if (StringUtils.isNotBlank(traceId)) {
            this.helixContext.setTraceId(traceId);
        }

        if (StringUtils.isNotBlank(spanId)) {
            this.helixContext.setSpanId(spanId);
        }
    }

    public void injectLoggerConfig(ILoggerConfig loggerConfig) {
        this.loggerConfig = loggerConfig;
    }


    /**
     * traceMap is filled before the config check because canLog receives it as filter input. The
     * result is exactly the config's answer.
     */
    private boolean canlog(LoggerLevel loggerLevel) {

        if (StringUtils.isNotBlank(this.helixContext.getUserId())) {
            this.traceMap.put(USER_ID_KEY, this.helixContext.getUserId());
        }

        if (StringUtils.isNotBlank(this.helixContext.getAppCode())) {
            this.traceMap.put(APP_CODE_KEY, this.helixContext.getAppCode());
        }

        if (!loggerConfig.canLog(loggerLevel, this.traceMap, this.helixContext.getTraceId())) {
            return false;
        }

        return true;
    }



    /**
     * Returns before building an Entry when the config rejects the level. Otherwise the Entry
     * carries the current context values and a timestamp taken now.
     */
    public void log(LoggerLevel loggerLevel, String message, Throwable t) {
        if (!this.canlog(loggerLevel)) {
            return;
        }
        Entry entry = Entry.build(helixContext.getUserId(), helixContext.getAppCode(), message, helixContext.getTraceId(), helixContext.getSpanId(), new Date());
        this.log(entry, t);
    }

    @Override
    public void logInfo(String message) {
        // With the factory's default config (level INFO), canLog rejects INFO, so only this plain
        // line appears. The filtered copy appears only for WARN and ERROR.
        logger.info(message);
        this.log(LoggerLevel.INFO, message, null);
    }

    @Override
    public void logInfo(String message, Throwable t) {
        logger.info(message, t);
        this.log(LoggerLevel.INFO, message, t);
    }

    @Override
    public void logWarn(String message) {
        logger.warn(message);
        this.log(LoggerLevel.WARN, message, null);

    }

    @Override
    public void logWarn(String message, Throwable t) {
        logger.warn(message, t);
        this.log(LoggerLevel.WARN, message, t);
    }

    @Override
    public void warn(String message, Throwable t) {
        this.logWarn(message, t);
    }

    @Override
    public void warn(String message) {
        this.logWarn(message);
    }

    @Override
    public void logError(String message) {
        // Unlike logInfo and logWarn, nothing is written directly to the delegate, so an error the
        // config rejects produces no output at all.
        this.log(LoggerLevel.ERROR, message, null);
    }

    @Override
    public void logError(String message, Throwable t) {
        this.log(LoggerLevel.ERROR, message, t);
    }

    private void log(Entry entry, Throwable t) {
        // Each accepted entry goes through the delegate's error method, whatever its LoggerLevel.
        // t may be null.
        logger.error(entry.toMessageLine(), t);


    }

    @Override
    public void error(String message, Throwable t) {
        this.logError(message, t);
    }

    @Override
    public void error(String message) {
        this.logError(message);
    }

    @Override
    public void info(String message) {
        this.logInfo(message);
    }

    /**
     * DEBUG ranks below INFO, so under the factory defaults only the plain delegate line can
     * appear.
     */
    public void debug(String message) {

        logger.debug(message);
        this.log(LoggerLevel.DEBUG, message, null);
    }


}
