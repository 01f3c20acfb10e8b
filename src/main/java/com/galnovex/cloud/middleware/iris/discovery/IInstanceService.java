package com.galnovex.cloud.middleware.iris.discovery;

import com.galnovex.cloud.mw.serv.Implement;

import java.net.URI;

/**
 * 按服务名找实例地址的服务接口
 */
@Implement("com.galnovex.cloud.middleware.iris.discovery.InstanceServiceImpl")
public interface IInstanceService {

    /**
     * 将 http://appCode@providerId/path 换成负载均衡器选出的实例地址 (含其context), path 与查询串不变
     */
    URI reConstructRemoteServiceURI(URI uri) throws Exception;
}
