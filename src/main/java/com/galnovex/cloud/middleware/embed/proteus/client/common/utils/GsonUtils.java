/*
 * Groups static JSON helper entry points behind a private constructor, so callers reach them only
 * statically and never create an instance.
 */
package com.galnovex.cloud.middleware.embed.proteus.client.common.utils;

import java.util.Map;

/**
 * 实现不用依赖json相关引用，避免依赖冲突的情况
 */
public final class GsonUtils {


    /**
     * Private so no instance can be made.
     */
    private GsonUtils() {

    }

    /**
     * 转成json格式
     */
    public static String toJson(Object object) {

        return null;
    }

    /**
     * 转成Map
     */
    @SuppressWarnings("unchecked")
    public static Map<String, String> parse2Map(final String json) {
        return null;
    }

}
