/*
 * Logging contract with info and debug plus warn and error methods, each in a plain and a logX
 * form, with and without a Throwable.
 */
package com.galnovex.cloud.middleware.model;

/**
 * 日志接口. <br>
 */
public interface ILogger {
    void info(String msg);

    void debug(String msg);

    void logInfo(String msg);

    void logInfo(String msg, Throwable t);

    void logWarn(String msg);

    void warn(String msg);

    void logWarn(String msg, Throwable t);

    void warn(String msg, Throwable t);

    void logError(String msg);

    void error(String msg);

    void logError(String msg, Throwable t);

    void error(String msg, Throwable t);
}
