/*
 * Turns a service URI into a concrete instance URL, using InstanceManager for the instance and
 * SSLTools for the scheme and host.
 */
package com.galnovex.cloud.middleware.iris.discovery;

import com.galnovex.cloud.constant.RemoteCallConstants;
import com.galnovex.cloud.middleware.rpc.utils.RpcInvokerUtil;
import com.galnovex.cloud.utils.SSLTools;
import com.netflix.appinfo.InstanceInfo;

import java.net.URI;

/**
 * 实例地址的取法与RPC调用相同 (RpcInvokerUtil.getVipAddr): 心跳检查可达的 ip:port[/ctx],
 * 否则注册的 ip:port 加元数据中的context.
 */
public class InstanceServiceImpl implements IInstanceService {

    @Override
    public URI reConstructRemoteServiceURI(URI uri) throws Exception {
        // The authority is split at the first "@" only. For example, "orders@p1" gives the key
        // "orders-p1", which matches the VIP that GalnovexDataCenterInstanceConfig registers. An
        // authority with no "@" makes app[1] throw.
        String[] app = uri.getAuthority().split("@", 2);
        String key = app[0] + "-" + app[1];
        InstanceInfo instance = InstanceManager.getInstanceInfo(key);
        if (instance == null) {
            throw new IllegalStateException("no available instance of " + key);
        }
        boolean ssl = instance.isPortEnabled(InstanceInfo.PortType.SECURE);
        // A heartbeat-checked address is looked up by instance id, and it already carries its
        // context.
        String iport = RemoteCallConstants.INSTANCE_AVAILABLE_IPORT.get(instance.getId());
        StringBuffer url;
        if (iport != null) {
            url = SSLTools.getRealHost(iport, ssl);
        } else {
            url = SSLTools.getRealHost(instance.getIPAddr() + ":" + instance.getPort(), ssl);
            url.append(RpcInvokerUtil.getCtx(instance.getMetadata().get("context")));
        }
        // context "/" 与以 "/" 开头的path之间只留一个 "/"
        if (url.charAt(url.length() - 1) == '/') {
            url.setLength(url.length() - 1);
        }
        // Raw path, query and fragment keep their percent-encoding, so new URI parses them as they
        // came in.
        url.append(uri.getRawPath());
        if (uri.getRawQuery() != null) {
            url.append('?').append(uri.getRawQuery());
        }
        if (uri.getRawFragment() != null) {
            url.append('#').append(uri.getRawFragment());
        }
        return new URI(url.toString());
    }
}
