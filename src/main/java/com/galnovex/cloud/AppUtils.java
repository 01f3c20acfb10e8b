/*
 * Reads the appCode system property, returning null when it is unset.
 */
package com.galnovex.cloud;

public class AppUtils {

    private static final String APPCODE = "appCode";

    /**
     * 从系统属性中读取 appCode
     */
    public static String getAppCode() {
        return System.getProperty(APPCODE);
    }
}
