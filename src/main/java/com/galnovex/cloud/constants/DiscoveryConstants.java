/*
 * Shared string keys that discovery code uses for instance metadata and configuration lookups.
 */
package com.galnovex.cloud.constants;

public class DiscoveryConstants {
    public final static String META_HOST = "HOST";
    public final static String META_PORT = "PORT";

    //marathon内置的配置
    public final static String META_LB_GROUP = "MARATHON_APP_LABEL_HAPROXY_GROUP";
    /**
     * The value is a key name, not a port number.
     */
    public final static String META_LB_PORT = "LB_PORT_8080";
    //服务注册端口
    public final static String META_ALL_IPORTS = "all_iports";
    public final static String META_DOMAIN_USEABLE = "domain_useable";
    /**
     * Dotted property-style name, unlike the other keys.
     */
    public static final String SERVER_SSL = "server.ssl";
}
