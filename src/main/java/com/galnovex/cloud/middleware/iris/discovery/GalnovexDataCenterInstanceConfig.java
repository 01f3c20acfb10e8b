/*
 * Builds this instance's Eureka registration from a ConfigBean and the runtime environment, and
 * does all of it in the constructor. getProviderId reads back the providerId that the constructor
 * stores in the metadata.
 */
package com.galnovex.cloud.middleware.iris.discovery;

import com.galnovex.cloud.bean.ConfigBean;
import com.galnovex.cloud.constants.DiscoveryConstants;
import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.middleware.utils.JsonUtils;
import com.netflix.appinfo.InstanceInfo;

import java.util.Collections;

import org.apache.commons.lang3.StringUtils;
import org.springframework.cloud.netflix.eureka.EurekaInstanceConfigBean;

/**
 * 当前实例在注册中心的登记信息: 应用名appCode, VIP appCode-providerId, 端口, 以及消费方读取的元数据
 * (context, profile, server.ssl, all_iports, providerId). 设置了HOST(系统属性或环境变量)时以它为
 * 对外地址, 设置了PORT时以它为all_iports中的端口. 实例id为host:VIP:端口, 不同于Spring Cloud自身客户端的
 * 默认id(host:应用名:端口), 两者的登记互不覆盖.
 */
public class GalnovexDataCenterInstanceConfig extends EurekaInstanceConfigBean {
    public static final String META_PROVIDER_ID = "providerId";

    public GalnovexDataCenterInstanceConfig(InetUtils inetUtils, ConfigBean bean) {
        super(inetUtils);
        String providerId = AppRuntimeEnvironment.getProviderId();
        // When HOST is not set, the address that the parent bean found through InetUtils is used,
        // and that address becomes the registered IP.
        String host = StringUtils.defaultIfBlank(getSetting(DiscoveryConstants.META_HOST), getIpAddress());
        // PORT only changes the all_iports entry, and the registered ports still come from the
        // bean. For example, PORT=8443 with bean port 8080 gives all_iports ["host:8443"] and
        // nonSecurePort 8080.
        String port = StringUtils.defaultIfBlank(getSetting(DiscoveryConstants.META_PORT), String.valueOf(bean.getPort()));
        setIpAddress(host);
        setAppname(bean.getAppCode());
        setVirtualHostName(bean.getAppCode() + "-" + providerId);
        // The virtual host name has to be set before this line because it is read back here. The
        // id takes the bean port, not the PORT override.
        setInstanceId(host + ":" + getVirtualHostName() + ":" + bean.getPort());
        setNonSecurePort(bean.getPort());
        setSecurePort(bean.getSecurePort());
        setSecurePortEnabled(bean.isSslEnabled());
        getMetadataMap().put("context", bean.getContext());
        getMetadataMap().put("profile", AppRuntimeEnvironment.getProfile());
        getMetadataMap().put(DiscoveryConstants.SERVER_SSL, String.valueOf(bean.isSslEnabled()));
        // This is a JSON list that always holds one entry.
        getMetadataMap().put(DiscoveryConstants.META_ALL_IPORTS, JsonUtils.toJson(Collections.singletonList(host + ":" + port)));
        getMetadataMap().put(META_PROVIDER_ID, providerId);
    }

    /**
     * 注册中心中实例的providerId, 取自其元数据
     */
    public static String getProviderId(InstanceInfo instance) {
        // Returns null when the instance was registered without providerId metadata.
        return instance.getMetadata().get(META_PROVIDER_ID);
    }

    private static String getSetting(String name) {
        // A non-blank system property wins over the environment variable. When neither is set the
        // result is null, and callers then fall back to their own defaults.
        return StringUtils.defaultIfBlank(System.getProperty(name), System.getenv(name));
    }
}
