package com.galnovex.cloud.middleware.embed.proteus.client.common.update;

/**
 * 配置文件/配置项重新load进spring的回调接口
 */
public interface IDisconfUpdate {

    /**
     * 配置文件里的任何配置项有变化
     */
    void reload(Object object) throws Exception;
}
