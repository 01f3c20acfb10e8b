/*
 * A plugin in the RPC invoke chain that makes a REST-style remote call and turns the HTTP reply
 * into an RPC result. invoke tags the invocation, runs the before-invoke plugins and hands the
 * send to RPCInvokerRetry with a retry count from metainfo. It then checks the HTTP status,
 * decodes the body with the request codec or the one named by the response Content-Type, and
 * stores the result and status on the RPCResponse. Success, exception and after-invoke plugins
 * fire around this, and run continues the chain only after invoke ends without error.
 */
package com.galnovex.cloud.middleware.rpc;

import com.galnovex.cloud.common.IrisConstans;
import com.galnovex.cloud.constant.RemoteCallConstants;
import com.galnovex.cloud.exception.PluginRuntimeException;
import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.middleware.iris.ExecuteResult;
import com.galnovex.cloud.middleware.iris.IAfterInvoke;
import com.galnovex.cloud.middleware.iris.IBeforeInvoke;
import com.galnovex.cloud.middleware.iris.IExceptionInvoke;
import com.galnovex.cloud.middleware.iris.ISuccessInvoke;
import com.galnovex.cloud.middleware.iris.RemoteInvocation;
import com.galnovex.cloud.middleware.iris.invoke.IRpcInvokeChain;
import com.galnovex.cloud.middleware.model.ILogFactory;
import com.galnovex.cloud.middleware.model.ILogger;
import com.galnovex.cloud.middleware.rpc.transport.CodecAdapterFactory;
import com.galnovex.cloud.middleware.rpc.transport.ICodecAdapter;
import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.plugin.InvokeChain;
import com.galnovex.cloud.plugin.InvokeRequest;
import com.galnovex.cloud.plugin.InvokeResponse;
import com.galnovex.cloud.plugin.PluginManager;
import com.galnovex.cloud.utils.ServInstUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;

import okhttp3.Response;

import org.apache.commons.io.IOUtils;

/**
 * REST方式RPC调用器(插件)
 */
public class RestRPCInvoker implements IRpcInvokeChain,RemoteCallConstants {

    private static final ILogger logger = MwLocator.lookup(ILogFactory.class).getLogger(RestRPCInvoker.class);
    
    @Override
    public void invoke(InvokeRequest invokeRequest, InvokeResponse invokeResponse) throws Exception {
        // Fetched outside the try so the catch block can still set status 500 on it.
        RPCResponse rpcResponse = invokeResponse.getResponse(RPCResponse.class);
        InputStream inputStream = null;
        Response response = null;
        ByteArrayOutputStream bos = null;
        URI vipUrl = null;
        InvokerResult invoke_result = null;
        try {
            RPCRequest rpcRequest = invokeRequest.getRequest(RPCRequest.class);
            RemoteInvocation remoteInvocation = rpcRequest.getRemoteInvocation();
            remoteInvocation.addAttribute("rpc.destInst", ServInstUtils.buildInstIdentifier(rpcRequest.getAppCode(),rpcRequest.getProviderId(), AppRuntimeEnvironment.getProfile()));
            // The provider reads the generic parameter types of a JSON call from this interface.
            remoteInvocation.addAttribute("ServiceInterface", rpcRequest.getServiceInterface());

            PluginManager.invoke(IBeforeInvoke.class, invokeRequest, invokeResponse);

            // The decoder is the request's codec; a Content-Type header on the response replaces it
            // below.
            ICodecAdapter codec;
            // The retry count is parsed inside the try, so a non-numeric rpc_retry.times ends in
            // the catch with status 500; a count of 0 or less makes retry return null and takes
            // the Response is NULL branch below.
            invoke_result = RPCInvokerRetry.retry(invokeRequest, invokeResponse,getRpc_retry_times());
            if (invoke_result == null || invoke_result.getResponse() == null 
                    || invoke_result.getVipUrl() == null) {
                logger.error("rpc invoke can't get result");
                invokeResponse.setAttribute("http.status_code", "500");
                rpcResponse.setStatusCode(500);

                // This exception is caught by the catch block below, which fires the exception
                // plugins before rethrowing it.
                throw new PluginRuntimeException(IrisConstans.REST_RPC_INVOKER_RUNTIME_CODE, "Response is NULL.", getPluginName(), true);
            } else { // 正常请求处理响应
                response = invoke_result.getResponse();
                vipUrl = invoke_result.getVipUrl();
                codec = invoke_result.getCodec();
            }
            // Response processing
            String codec_type = null;
            // Only 2xx replies are decoded; e.g. a 404 sets 404 on both the response attribute and
            // the RPCResponse and throws, and the catch block then overwrites both with 500.
            if (response.code() < 200 || response.code() >= 300) {
                /*
                 判断请求返回值
                 */
                invokeResponse.setAttribute("http.status_code", Integer.toString(response.code()));
                rpcResponse.setStatusCode(response.code());
                throw new PluginRuntimeException(IrisConstans.REST_RPC_INVOKER_RUNTIME_CODE,
                        "RPC_HTTP_RESPONSE_EXCEPTION: " + response.code(), getPluginName(), true);
            }

            inputStream = response.body().byteStream();
            // 根据响应头选择适配器
            codec_type = response.header("Content-Type");
            if (codec_type != null) {
                // The full Content-Type value, parameters included, is used as the codec lookup
                // key.
                codec = CodecAdapterFactory.getInstance().get(codec_type);
            }
            ExecuteResult res = codec.decodeRemoteInvocationResult(inputStream);
            // A remote exception decoded from the body is not thrown here; it is stored in the
            // result with status 500, and the success plugins still run.
            if (res.hasException()) {
                invokeResponse.setAttribute("http.status_code", "500");
                rpcResponse.setStatusCode(500);
            } else {
                if (codec_type != null) {
                    invokeResponse.setAttribute("codec.type", codec_type);
                }
                invokeResponse.setAttribute("http.status_code", Integer.toString(response.code()));
                rpcResponse.setStatusCode(response.code());
            }

            rpcResponse.setRemoteInvocationResult(res);
            PluginManager.invoke(ISuccessInvoke.class, invokeRequest, invokeResponse);
        } catch (Throwable e) {
            invokeResponse.setAttribute("http.status_code", "500");
            if (null != rpcResponse) { // rpcResponse 有可能为空
                rpcResponse.setStatusCode(500);
            }
            PluginManager.invoke(IExceptionInvoke.class, invokeRequest, invokeResponse);
            if (e instanceof PluginRuntimeException) {
                throw (PluginRuntimeException) e;
            }
            throw e;
        } finally {
            // On every path the Response and body stream are closed first, and the after-invoke
            // plugins run last, after the success or exception plugins.
            if(null != response) {
                response.close();
            }
            IOUtils.closeQuietly(bos);
            IOUtils.closeQuietly(inputStream);
            PluginManager.invoke(IAfterInvoke.class, invokeRequest, invokeResponse);
        }
    }
    
    private int getRpc_retry_times() {
        // Defaults to 3 attempts when rpc_retry.times is absent; extra attempts are made only when
        // rpc_retry.flag is also true.
        return Integer.parseInt(AppRuntimeEnvironment.getMetainfo("rpc_retry.times", "3"));
    }

    @Override
    public int order() {
        return 0;
    }

    @Override
    public void run(InvokeRequest request, InvokeResponse response, InvokeChain chain) {
        try {
            invoke(request, response);
            chain.run(request, response, chain);
        } catch (Exception e) {
            // Later chain links run only after a successful invoke; a PluginRuntimeException
            // passes through as is, and any other exception is wrapped with its message and kept
            // as the cause.
            if (e instanceof PluginRuntimeException) {
                throw (PluginRuntimeException) e;
            } else {
                throw new PluginRuntimeException(IrisConstans.REST_RPC_INVOKER_RUNTIME_CODE, e.getMessage(), e, getPluginName(), true);
            }
        }

    }

    public String getPluginName() {
        return this.getClass().getName();
    }

 
    /**
     * Finds the declared return type of the called method by loading the service interface through
     * this class's loader and matching method name and parameter types; any lookup failure is
     * logged and gives null.
     */
    private Class<?> getReturnType(InvokeRequest invokeRequest) {
        RPCRequest rpcRequest = invokeRequest.getRequest(RPCRequest.class);
        String serviceitf_name = rpcRequest.getServiceInterface();
        RemoteInvocation remoteInvocation = rpcRequest.getRemoteInvocation();
        String method_name = remoteInvocation.getMethodName();

        ClassLoader cl = this.getClass().getClassLoader();
        Method method = null;
        try {
            method = cl.loadClass(serviceitf_name).getMethod(method_name, remoteInvocation.getParameterTypes());
            
        } catch (NoSuchMethodException | SecurityException | ClassNotFoundException e) {
            logger.error("", e);
            return null;
        }
        
        if (method != null) {
            return method.getReturnType();
        } else {
            return null;
        }
    }
}
