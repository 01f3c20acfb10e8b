package com.galnovex.cloud.utils;

/**
 * commons-collections EnumerationUtils under the middleware's name.
 */
public class EnumerationUtils extends org.apache.commons.collections.EnumerationUtils {
}
