/*
 * Holds the two string keys "success" and "failed" as public constants for other code to
 * reference.
 */
package com.galnovex.cloud.mwclient.sentinel.model.constant;

public class TraceConstant {
    
    public static final String SUCCESS_KEY = "success";
    
    public static final String FAILED_KEY = "failed";

}
