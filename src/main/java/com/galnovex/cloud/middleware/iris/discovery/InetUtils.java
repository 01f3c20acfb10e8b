/*
 * Spring Cloud's InetUtils built with default InetUtilsProperties, so it needs no constructor
 * arguments.
 */
package com.galnovex.cloud.middleware.iris.discovery;

import org.springframework.cloud.commons.util.InetUtilsProperties;

/**
 * 查找本机的第一个非回环地址
 */
public class InetUtils extends org.springframework.cloud.commons.util.InetUtils {
    public InetUtils() {
        super(new InetUtilsProperties());
    }
}
