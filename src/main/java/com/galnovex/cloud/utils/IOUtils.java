package com.galnovex.cloud.utils;

/**
 * commons-io IOUtils under the middleware's name.
 */
public class IOUtils extends org.apache.commons.io.IOUtils {
}
