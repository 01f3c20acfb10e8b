/*
 * The contract the logger consults before writing each entry. RATIO_BASE is the modulus for
 * sampling trace id hashes.
 */
package com.galnovex.cloud.middleware.model;

import java.util.Map;

/**
 * @Classname ILoggerConfig
 * @Description 日志设置
 *
 */
public interface ILoggerConfig {

    int RATIO_BASE = 100;

    String resolveLoggerLevel();

    boolean canLog(LoggerLevel loggerLevel, Map<String, String> traceMap, String traceId);

    boolean isLogTransfer();
}
