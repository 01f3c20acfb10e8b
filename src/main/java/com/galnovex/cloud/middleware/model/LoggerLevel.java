/*
 * Maps log levels to ranks and names. Ranks double from TRACE 1 to ERROR 16, and
 * DefaultLoggerConfig compares them with a plain less-or-equal.
 */
package com.galnovex.cloud.middleware.model;

import org.apache.commons.lang3.StringUtils;

/**
 * @Classname LoggerLevel
 *
 */
public enum  LoggerLevel {

    /**
     * 未知
     */
    UNKNOWN(-1, "UNKNOWN"),
    TRACE(1, "TRACE"),
    DEBUG(2, "DEBUG"),
    INFO(4, "INFO"),
    WARN(8, "WARN"),
    ERROR(16, "ERROR");

    private int cordin;

    private String desc;


    public int getCordin() {
        return cordin;
    }

    /**
     * Enum constants are shared, so this changes the rank for every caller in the JVM.
     */
    public void setCordin(int cordin) {
        this.cordin = cordin;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    LoggerLevel(int cordin, String desc) {
        this.cordin = cordin;
        this.desc = desc;
    }

    /**
     * An unlisted rank such as 3 yields null.
     */
    public static String getLoggerLevel(int cordin) {
        for (LoggerLevel loggerLevel : LoggerLevel.values()) {
            if (loggerLevel.cordin == cordin) {
                return loggerLevel.desc;
            }
        }

        return null;
    }


    /**
     * The name must match exactly and case-sensitively, so "info" or null yields UNKNOWN's -1.
     */
    public static int resolveLoggerLevel(String loggerDesc) {

        for (LoggerLevel loggerLevel : LoggerLevel.values()) {
            if (StringUtils.equals(loggerLevel.desc, loggerDesc)) {
                return loggerLevel.cordin;
            }
        }

        return UNKNOWN.cordin;
    }


}
