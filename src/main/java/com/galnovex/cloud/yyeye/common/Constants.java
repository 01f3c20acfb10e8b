/*
 * Shared string keys naming a method invocation and an RPC target.
 */
package com.galnovex.cloud.yyeye.common;

public class Constants {
    public static final String METHOD_INVOCATION = "method_invocation";
    public static final String RPC_TARGET = "target";
}
