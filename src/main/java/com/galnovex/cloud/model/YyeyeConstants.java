/*
 * Defines two shared public constants: an integer base value and a string key.
 */
package com.galnovex.cloud.model;

public class YyeyeConstants {
    public static final int SAMPLE_BASE = 100;

    public static final String BUSINESS_DATA_KEY = "business_data";
}
