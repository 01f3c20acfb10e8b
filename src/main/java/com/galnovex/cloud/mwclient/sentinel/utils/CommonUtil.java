/*
 * getPath returns the part of url before its first dot, the whole string when there is no dot, and
 * null for null; for example, "orders.list" gives "orders" and ".x" gives "".
 */
package com.galnovex.cloud.mwclient.sentinel.utils;

public class CommonUtil {
    
    public static String getPath(String url) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf(".");
        String desc = url;
        if (index != -1) {
            desc = url.substring(0, index);
        }
        return desc;
    }

}
