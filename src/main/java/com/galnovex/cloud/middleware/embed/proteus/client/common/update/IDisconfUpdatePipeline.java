package com.galnovex.cloud.middleware.embed.proteus.client.common.update;

/**
 * 管道接口
 */
public interface IDisconfUpdatePipeline {

    /**
     * reload一项数据
     */
    void reloadDisconfItem(String key, Object value) throws Exception;

    /**
     * reload一个配置文件
     */
    void reloadDisconfFile(String key, String filePath) throws Exception;
}
