/*
 * Builds the URI for a remote call to a registered service instance, and can swap that URI for a
 * mock address. getVipAddr picks host:port from an explicit IP first, then a cache keyed by
 * instance id, then the instance's registered IP and port. It then appends
 * "/CloudRemoteCall/{alias or interface}/{method}". transToMock is a separate step that changes
 * the URI only when the runtime metainfo flag client.usemock parses as true.
 */
package com.galnovex.cloud.middleware.rpc.utils;

import com.netflix.appinfo.InstanceInfo;
import com.galnovex.cloud.constant.RemoteCallConstants;
import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.middleware.model.ILogFactory;
import com.galnovex.cloud.middleware.model.ILogger;
import com.galnovex.cloud.middleware.rpc.MockAddress;
import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.utils.SSLTools;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang3.StringUtils;

public class RpcInvokerUtil
{
    
    private static final ILogger logger = MwLocator.lookup(ILogFactory.class).getLogger(RpcInvokerUtil.class);
    
    public static URI transToMock(URI vipUrl, InstanceInfo instance)
        throws URISyntaxException
    {
        String useMock = AppRuntimeEnvironment.getMetainfo("client.usemock");
        if (StringUtils.isNotBlank(useMock))
        {
            // After trimming, only a case-insensitive "true" enables the mock; a value such as
            // "yes" leaves the real URI unchanged.
            if (Boolean.parseBoolean(useMock.trim()))
            {
                MockAddress mockAddress = new MockAddress();
                vipUrl = mockAddress.transToMock(vipUrl, instance);
            }
        }
        return vipUrl;
    }
    
    /**
     * 获取服务的vip地址
     */
    public static URI getVipAddr(InstanceInfo instance, String serviceInterfaceName, String alias, String methodName,
        String serviceIp)
        throws URISyntaxException
    {
        // With no instance the address is built as non-secure.
        boolean isSecurity = false;
        if (instance != null)
        {
            isSecurity = instance.isPortEnabled(InstanceInfo.PortType.SECURE);
        }
        
        String availableIport = serviceIp;
        
        if (StringUtils.isBlank(availableIport) && null != instance)
        {
            // The cache is consulted only when no explicit serviceIp was passed, so an explicit IP
            // always wins.
            availableIport = RemoteCallConstants.INSTANCE_AVAILABLE_IPORT.get(instance.getId());
        }
        
        StringBuffer urlBuf = null;
        if (StringUtils.isNotBlank(availableIport))
        {
            // 可用的，启用缓存
            urlBuf = SSLTools.getRealHost(availableIport, isSecurity);
        }
        else if (null != instance)
        {
            // 启用兜底
            logger.warn(
                "pinged ip:port doesn't exists in cache, use ip:port of this instance registed in data center instead.");
            
            // Only this fallback path appends the instance's "context" metadata path; explicit or
            // cached addresses get none.
            availableIport = instance.getIPAddr() + ":" + instance.getPort();
            
            urlBuf = SSLTools.getRealHost(availableIport, isSecurity);
            if (instance.getMetadata() != null && instance.getMetadata().containsKey("context"))
            {
                String context = instance.getMetadata().get("context");
                urlBuf.append(getCtx(context));
            }
        }
        
        if (null != urlBuf)
        {
            // Example: alias blank, interface "OrderService", method "query" gives a path ending
            // "/CloudRemoteCall/OrderService/query".
            urlBuf.append("/CloudRemoteCall/")
                .append(StringUtils.defaultIfBlank(alias, serviceInterfaceName))
                .append("/")
                .append(methodName);
            
            return new URI(urlBuf.toString());
        }
        
        // Reached when no address was found and the instance is null, so callers must handle null.
        return null;
    }
    
    public static String getCtx(String ctx)
    {
        // Example: "app" becomes "/app", "/app" is kept as is, and null or blank becomes "".
        if (null != ctx && !ctx.startsWith("/") && !StringUtils.isBlank(ctx))
        {
            return "/" + ctx;
        }
        return StringUtils.defaultIfBlank(ctx, "");
    }
}
