package com.galnovex.cloud.utils;

/**
 * commons-collections CollectionUtils under the middleware's name.
 */
public class CollectionUtils extends org.apache.commons.collections.CollectionUtils {
}
