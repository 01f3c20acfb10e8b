package com.galnovex.cloud.middleware.iris;

import com.galnovex.cloud.mw.serv.Implement;

/**
 * 默认发现机制服务接口
 */
@Implement("com.galnovex.cloud.middleware.iris.discovery.DiscoverEngineImpl")
public interface IDiscoveryEngine {

    /**
     * 启动服务发现机制
     */
    void start();

    /**
     * 停止服务发现机制
     */
    void stop();
}
