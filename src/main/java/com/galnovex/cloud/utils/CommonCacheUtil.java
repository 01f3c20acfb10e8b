/*
 * Holds one process-wide concurrent map from string keys to classes, shared through a static
 * getter that returns the live map itself.
 */
package com.galnovex.cloud.utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据缓存共用类
 *
 */
public class CommonCacheUtil {

    private static final ConcurrentHashMap<String,Class<?>> SERVICEITF_CLASS_CACHE = new ConcurrentHashMap<>(64);

    public static ConcurrentHashMap<String, Class<?>> getServiceitfClassCache() {
        return SERVICEITF_CLASS_CACHE;
    }
}
