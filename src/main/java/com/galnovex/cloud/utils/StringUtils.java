package com.galnovex.cloud.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * commons-lang3 StringUtils with the middleware's own additions.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {

    /**
     * Splits on the token, trims each part and drops the empty ones; null for blank input.
     */
    public static List<String> parseStringToStringList(String source, String token) {
        if (isBlank(source)) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (String part : split(source, token)) {
            if (isNotBlank(part)) {
                list.add(part.trim());
            }
        }
        return list;
    }
}
