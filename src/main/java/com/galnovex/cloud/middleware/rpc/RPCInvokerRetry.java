/*
 * Sends an RPC call over HTTP and can retry transport failures. Each attempt repeats the whole
 * pipeline: registry lookup of the instance, endpoint URL, mock ip:port override, codec choice,
 * in-memory encoding of the RemoteInvocation and a synchronous POST through the shared PostMan
 * client. Whether a failed attempt is retried depends on the rpc_retry.flag metainfo setting and
 * on whether a fixed service ip was supplied. The first attempt that gets any HTTP reply ends the
 * loop.
 */
package com.galnovex.cloud.middleware.rpc;

import com.netflix.appinfo.InstanceInfo;
import com.galnovex.cloud.common.IrisConstans;
import com.galnovex.cloud.constant.RemoteCallConstants;
import com.galnovex.cloud.exception.PluginRuntimeException;
import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.middleware.PostMan;
import com.galnovex.cloud.middleware.iris.RPCInvocationInfoProxy;
import com.galnovex.cloud.middleware.iris.RemoteInvocation;
import com.galnovex.cloud.middleware.iris.discovery.InstanceManager;
import com.galnovex.cloud.middleware.model.ILogFactory;
import com.galnovex.cloud.middleware.model.ILogger;
import com.galnovex.cloud.middleware.rpc.transport.CodecAdapterFactory;
import com.galnovex.cloud.middleware.rpc.transport.ICodecAdapter;
import com.galnovex.cloud.middleware.rpc.utils.RpcInvokerUtil;
import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.plugin.InvokeRequest;
import com.galnovex.cloud.plugin.InvokeResponse;
import com.galnovex.cloud.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

/**
 * rpc 调用重试
*/
public class RPCInvokerRetry implements RemoteCallConstants {

    private static final ILogger logger = MwLocator.lookup(ILogFactory.class).getLogger(RPCInvokerRetry.class);

    /**
     * Makes up to retryTimes attempts and looks up the instance again on each one. With retryTimes
     * of 0 or less, no request is sent and null is returned. The Response is returned open for the
     * caller to close, with the codec the request was encoded with. No instance throws an
     * exception that ends the chain, so the caller sees it.
     */
    public static InvokerResult retry(InvokeRequest invokeRequest, InvokeResponse invokeResponse, int retryTimes) throws URISyntaxException, IOException {
        @SuppressWarnings("unused")
        Set<String> errorAddrs = new HashSet<String>(10);
        RPCRequest rpcRequest = invokeRequest.getRequest(RPCRequest.class);
        RemoteInvocation remoteInvocation = rpcRequest.getRemoteInvocation();
        String serviceUrl = rpcRequest.getAppCodeProviderId();// 应用编码.提供者ID

        String serviceIp = (String) remoteInvocation.getAttribute("user_define_service_ip");
        Response response = null;
        InvokerResult invoke_result = null ; 
        for (int i = 0; i < retryTimes; i++) {
            ByteArrayOutputStream bos = null;
            String tryUrl = null;
            URI vipUrl = null;
            try {
                InstanceInfo instance = InstanceManager.getInstanceInfo(serviceUrl);
                // The instance is looked up again on every attempt, so a retry uses whatever the
                // registry returns at that moment; a registry miss is accepted only when a fixed
                // user_define_service_ip is present.
                if (instance == null && StringUtils.isBlank(serviceIp)) {
                    String error_msg = "Get App Address Form Registry Failed:[" + serviceUrl + "." + AppRuntimeEnvironment.getProfile() + "]";
                    throw new PluginRuntimeException(IrisConstans.REST_RPC_INVOKER_RUNTIME_CODE, error_msg, getPluginName(), true);
                }
                vipUrl = RpcInvokerUtil.getVipAddr(instance, rpcRequest.getServiceInterface(), rpcRequest.getAlias(), remoteInvocation.getMethodName(),serviceIp);
                vipUrl = RpcInvokerUtil.transToMock(vipUrl,instance);
                logger.info("vipUrl: " + vipUrl);
                tryUrl = vipUrl.getPath();
                String eureka_codectype = null ;
                if (null != instance ) {
                    eureka_codectype = instance.getMetadata().get("eureka_invoker_codec_type");
                }
                // 未指定协议时使用注册中心里的编解码类型
                ICodecAdapter codec = CodecAdapterFactory.getInstance().get(RPCInvocationInfoProxy.getProto());
                // The factory lookup above runs even with a blank protocol; its codec is kept
                // unless the protocol is blank and the instance metadata names
                // eureka_invoker_codec_type, in which case that codec replaces it.
                if (StringUtils.isBlank(RPCInvocationInfoProxy.getProto())) {
                    if (!StringUtils.isBlank(eureka_codectype)) {
                        codec = CodecAdapterFactory.getInstance().get(eureka_codectype);
                    }
                }
                
                bos = new ByteArrayOutputStream();
                codec.encode(remoteInvocation, bos);

                MediaType contentType = MediaType.parse(codec.getProto());
                RequestBody body = RequestBody.create(contentType, bos.toByteArray());
                Request request = new Request.Builder().url(vipUrl.toString())
                        .header("Accept", codec.getProto())
                        .header("Content-Type", codec.getProto())
                        .post(body).build();
                Call call = PostMan.getInstance().newCall(request);
                // Any HTTP status counts as success here, since OkHttp throws only on transport
                // failure; a 500 reply is returned, not retried.
                response = call.execute();
                invoke_result = new InvokerResult(response, vipUrl, codec);
                return invoke_result;
            } catch (IOException e) {
                // With rpc_retry.flag unset or not true, the first IOException is rethrown, so
                // only one attempt is made whatever retryTimes is.
                if (!getRpc_retry()) {
                    logger.error("rpc调用失败!vipUrl: " + vipUrl.toString());
                    throw e;
                } else {
                    // Retries only when no fixed service ip is set and attempts remain; e.g. with
                    // retryTimes 3, failures at i=0 and i=1 continue, and a failure at i=2
                    // (retryTimes-1) is logged and rethrown.
                    if (StringUtils.isBlank(serviceIp) && i < retryTimes - 1) {
                        continue;
                    }
                    logger.error("rpc调用失败!vipUrl: " + vipUrl.toString());
                    throw e;
                }
            } finally {
                // Runs on every exit of the attempt, including continue and return, so each
                // attempt's encode buffer is released before the next starts.
                IOUtils.closeQuietly(bos);
            }
        }
        return invoke_result;
    }
    
    private static boolean getRpc_retry() {
        // Boolean.valueOf gives true only for the text true in any letter case; any other value,
        // including the default, turns retries off.
        return Boolean.valueOf(AppRuntimeEnvironment.getMetainfo("rpc_retry.flag", "false"));
    }

    private static String getPluginName() {
        return RPCInvokerRetry.class.getSimpleName();
    }

}
