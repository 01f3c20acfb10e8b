/*
 * Holds one global mutable flag, false by default, that any code may read or set.
 */
package com.galnovex.cloud.iceberg.util;

public class SpringBootSign {

    public static boolean supportFlag = false;
}
