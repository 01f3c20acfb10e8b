/*
 * Handles POST as a remote call. The service name is taken from the URI after /CloudRemoteCall/,
 * the body is decoded by a codec chosen from the Content-Type, and the provider service executes
 * the invocation. A normal result is encoded back with that same codec. An exception in the
 * result, or one thrown on the way, goes to IrisExceptionProcessor with whatever codec was
 * obtained.
 */
package com.galnovex.cloud.filter.rpc.impl;

import com.galnovex.cloud.filter.rpc.itf.FilterMethodItf;
import com.galnovex.cloud.middleware.iris.ExecuteResult;
import com.galnovex.cloud.middleware.iris.IProviderService;
import com.galnovex.cloud.middleware.iris.RemoteInvocation;
import com.galnovex.cloud.middleware.rpc.transport.CodecAdapterFactory;
import com.galnovex.cloud.middleware.rpc.transport.ICodecAdapter;
import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.utils.IDynStubUtil;
import com.galnovex.cloud.utils.IOUtils;
import com.galnovex.cloud.utils.IrisExceptionProcessor;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FilterPostMethod implements FilterMethodItf {
    private static IDynStubUtil stubUtil = MwLocator.lookup(IDynStubUtil.class);
    /**
     * Not set here. It is cleared in the finally block after every call, so a value left by this
     * request does not stay on the reused servlet thread.
     */
    public static final ThreadLocal<String> CTX_LINK_TRACE = new ThreadLocal<>();

    @Override
    public void doJob(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // Declared outside the try so the catch can reuse it. It is still null if the failure
        // happened before the codec lookup.
        ICodecAdapter codec = null;
        try {
            String requestURI = req.getRequestURI();
            // For "/ctx/CloudRemoteCall/orderSvc/extra" this leaves "orderSvc/extra", and the
            // split below makes uris[0] "orderSvc". Later segments are ignored.
            requestURI = requestURI.substring(requestURI.indexOf("/CloudRemoteCall/")
                    + "/CloudRemoteCall/".length());
            String uris[] = requestURI.split("/");
            String serviceName = uris[0];
            String contentType = req.getContentType();

            codec = CodecAdapterFactory.getInstance().get(contentType);
            //拿到body中传递的序列化参数
            RemoteInvocation invocation = codec.decodeRemoteInvocation(req.getInputStream());

            //遍历入参，处理ParameterType的类型转换问题
            stubUtil.processTypeTransform(invocation);
            ExecuteResult remoteInvocationResult = MwLocator.lookup(IProviderService.class).getExecuteResult
                    (serviceName, invocation);

            // 若调用时发生异常,则封装异常信息,直接返回调用方
            if (remoteInvocationResult.hasException()) {
                IrisExceptionProcessor.processResultException(resp, remoteInvocationResult, codec);
            } else {
                resp.setContentType(codec.getProto());
                ServletOutputStream outputStream = resp.getOutputStream();
                codec.encode(remoteInvocationResult, outputStream);
                outputStream.flush();
                IOUtils.closeQuietly(outputStream);
            }
        } catch (Exception e) {
            IrisExceptionProcessor.processResultException(resp, new ExecuteResult(e), codec);
        } finally {
            CTX_LINK_TRACE.remove();
        }
    }
}
