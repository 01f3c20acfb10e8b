/*
 * Rewrites the target of each outgoing request before the simple factory opens the connection. An
 * authority containing "@" is passed to the instance service to rebuild the URI, while any other
 * authority is used unchanged. If the lookup throws, the failure is logged as a warning and the
 * original URI is used, so the request still goes out.
 */
package com.galnovex.cloud.middleware.rest;

import com.galnovex.cloud.middleware.iris.discovery.IInstanceService;
import com.galnovex.cloud.middleware.model.ILogFactory;
import com.galnovex.cloud.middleware.model.ILogger;
import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.utils.StringUtils;

import java.io.IOException;
import java.net.URI;

import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.SimpleClientHttpRequestFactory;

public class IrisClientHttpRequestFactory extends SimpleClientHttpRequestFactory {
    private static ILogger logger = MwLocator.lookup(ILogFactory.class).getLogger(IrisClientHttpRequestFactory.class);

    private IInstanceService instanceService ;

    public IrisClientHttpRequestFactory(){
        this.instanceService = MwLocator.lookup(IInstanceService.class);
    }

    @Override
    public ClientHttpRequest createRequest(URI originalUri, HttpMethod httpMethod) throws IOException {

        String serviceId = originalUri.getAuthority();
        if (serviceId == null) {
            throw new IOException(
                    "Invalid hostname in the URI [" + originalUri.toASCIIString() + "]");
        }
        URI uri = originalUri;
        //重构URI
        try {
            if (StringUtils.isNotBlank(serviceId) && serviceId.contains("@")) {
                logger.debug("原始URI信息为{"+originalUri+"}.");
                uri = instanceService.reConstructRemoteServiceURI(originalUri);
                logger.debug("经过重构的URI信息为{"+uri+"}.");
            } else {
                logger.debug("URI不符合命名规范，未进行转换，uri为{"+uri+"}.");
                uri = originalUri;
            }
        } catch (Exception e) {
            // uri still holds originalUri at this point, because the assignment inside the try
            // never completed.
            logger.warn("未能从注册中心找到服务名为{" + serviceId + "}的实例信息，未对URI进行修改.", e);
        }
        return super.createRequest(uri, httpMethod);
    }

}
