/*
 * Sends one RPC call over HTTP with no retry. send resolves the target through the instance
 * registry or a caller-supplied service ip, builds the endpoint URL and applies any
 * mock.properties ip:port override. It then encodes the RemoteInvocation with the codec of the
 * current protocol and POSTs the bytes synchronously through the shared PostMan client. The open
 * OkHttp Response comes back inside an InvokerResult together with the URL used, and the caller
 * must close it.
 */
package com.galnovex.cloud.middleware.rpc;

import com.netflix.appinfo.InstanceInfo;
import com.galnovex.cloud.common.IrisConstans;
import com.galnovex.cloud.exception.PluginRuntimeException;
import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.middleware.PostMan;
import com.galnovex.cloud.middleware.iris.RPCInvocationInfoProxy;
import com.galnovex.cloud.middleware.iris.RemoteInvocation;
import com.galnovex.cloud.middleware.iris.discovery.InstanceManager;
import com.galnovex.cloud.middleware.rpc.transport.CodecAdapterFactory;
import com.galnovex.cloud.middleware.rpc.transport.ICodecAdapter;
import com.galnovex.cloud.middleware.rpc.utils.RpcInvokerUtil;
import com.galnovex.cloud.plugin.InvokeRequest;
import com.galnovex.cloud.plugin.InvokeResponse;
import com.galnovex.cloud.utils.ServInstUtils;
import com.galnovex.cloud.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

/**
 * 只执行一次调用的RPC调用器
 */

public class RPCInvokerOnce {

    public static InvokerResult send(InvokeRequest invokeRequest, InvokeResponse invokeResponse) throws URISyntaxException, IOException {
        RPCRequest rpcRequest = invokeRequest.getRequest(RPCRequest.class);
        RemoteInvocation remoteInvocation = rpcRequest.getRemoteInvocation();
        // Records the destination instance identifier (app code, provider id, local profile) as an
        // invocation attribute before encoding, so it is carried in the request body.
        remoteInvocation.addAttribute("rpc.destInst", ServInstUtils.buildInstIdentifier(rpcRequest.getAppCode(),
                rpcRequest.getProviderId(), AppRuntimeEnvironment.getProfile()));
        String serviceUrl = rpcRequest.getAppCodeProviderId();// 应用编码.提供者ID

        String serviceIp = (String) remoteInvocation.getAttribute("user_define_service_ip");
        Response response = null;
        InvokerResult invoke_result = null;
        ByteArrayOutputStream bos = null;
        try {
            InstanceInfo instance = InstanceManager.getInstanceInfo(serviceUrl);
            // A registry miss is accepted only when the invocation carries user_define_service_ip;
            // with neither, the call fails before any network work.
            if (instance == null && StringUtils.isBlank(serviceIp)) {
                String error_msg = "从注册中心获取服务[" + serviceUrl + "." + AppRuntimeEnvironment.getProfile() + "]位置信息失败.";
                throw new PluginRuntimeException(IrisConstans.REST_RPC_INVOKER_RUNTIME_CODE, error_msg, getPluginName());
            }
            URI vipUrl = RpcInvokerUtil.getVipAddr(instance, rpcRequest.getServiceInterface(), rpcRequest.getAlias(),
                    remoteInvocation.getMethodName(), serviceIp);
            vipUrl = RpcInvokerUtil.transToMock(vipUrl, instance);  // mock IP地址

            ICodecAdapter codec = CodecAdapterFactory.getInstance().get(RPCInvocationInfoProxy.getProto());
            bos = new ByteArrayOutputStream();
            // The whole invocation is encoded into memory first because RequestBody.create takes
            // the complete byte array.
            codec.encode(remoteInvocation, bos);

            MediaType contentType = MediaType.parse(codec.getProto());
            RequestBody body = RequestBody.create(contentType, bos.toByteArray());
            Request request = new Request.Builder().url(vipUrl.toString())
                    .header("Accept", codec.getProto())
                    .header("Content-Type", codec.getProto())
                    .post(body).build();
            Call call = PostMan.getInstance().newCall(request);
            // execute blocks until the reply arrives; a reply with an error HTTP status still
            // returns normally, and only transport failures surface as IOException, which
            // propagates to the caller.
            response = call.execute();
            invoke_result = new InvokerResult(response, vipUrl);
        } finally {
            // Only the encode buffer is released here; the Response stays open inside the returned
            // result.
            IOUtils.closeQuietly(bos);
        }
        return invoke_result;
    }

    private static String getPluginName() {
        return RPCInvokerOnce.class.getSimpleName();
    }

}
