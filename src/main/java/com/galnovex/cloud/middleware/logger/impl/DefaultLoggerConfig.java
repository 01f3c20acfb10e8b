/*
 * Decides whether an entry is written in three steps: a level threshold, then a check of the
 * caller's trace map against userDefine, then sampling by trace id hash against ratio. build sets
 * level and ratio; nothing in this class sets logTransfer or userDefine.
 */
package com.galnovex.cloud.middleware.logger.impl;

import com.google.common.collect.Maps;
import com.galnovex.cloud.middleware.model.ILoggerConfig;
import com.galnovex.cloud.middleware.model.LoggerLevel;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * @Classname DefaultLoggerConfig
 *
 */
public class DefaultLoggerConfig implements ILoggerConfig {

    private int level;

    private int ratio;

    private boolean logTransfer;

    private Map<String, String> userDefine = Maps.newConcurrentMap();

    @Override
    public boolean isLogTransfer() {
        return logTransfer;
    }

    @Override
    public String resolveLoggerLevel() {
        return LoggerLevel.getLoggerLevel(this.level);
    }

    @Override
    public boolean canLog(LoggerLevel loggerLevel, Map<String, String> traceMap, String traceId) {

        // The level must rank strictly above the threshold. With level 4 (INFO), INFO 4 and DEBUG
        // 2 are rejected, while WARN 8 and ERROR 16 go on.
        if (loggerLevel.getCordin() <= this.level) {
            return false;
        }

        if (null != traceMap && !traceMap.isEmpty()) {
            // A non-empty map with no value equal to the userDefine entry under the same key is
            // accepted at once, skipping sampling. While userDefine is empty, every such map is
            // accepted.
            if (!containsMap(traceMap)) {
                return true;
            }
        }

        if (null == traceId) {
            return true;
        }

        // hashCode may be negative, so the remainder lies in -99..99, and a ratio of 100 accepts
        // every trace id.
        return traceId.hashCode() % RATIO_BASE <= this.ratio;

    }

    private boolean containsMap(Map<String, String> traceMap) {
        for (String key : traceMap.keySet()) {
            if (StringUtils.equals(traceMap.get(key), this.userDefine.get(key))) {
                return true;
            }
        }
        return false;
    }

    public static DefaultLoggerConfig build(int level, int ratio) {
        DefaultLoggerConfig defaultLoggerConfig = new DefaultLoggerConfig();
        defaultLoggerConfig.level = level;
        defaultLoggerConfig.ratio = ratio;
        return defaultLoggerConfig;
    }


}
