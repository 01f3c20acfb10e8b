/*
 * Serves remote calls over HTTP. POST decodes an invocation with a codec chosen by content type,
 * checks that a matching service is registered for this app and namespace, runs it through
 * IProviderService and writes the encoded result. GET answers a probe with this instance's
 * identifier in a header, and DELETE takes the instance offline when the request's token verifies.
 * Failures are encoded in the body under status 200 by processException.
 */
package com.galnovex.cloud.middleware.rpc;

import com.galnovex.cloud.bean.RemoteCallInfo;
import com.galnovex.cloud.constant.RemoteCallConstants;
import com.galnovex.cloud.exception.ApiDeclarativeException;
import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.middleware.iris.ExecuteResult;
import com.galnovex.cloud.middleware.iris.IProviderService;
import com.galnovex.cloud.middleware.iris.RemoteInvocation;
import com.galnovex.cloud.middleware.model.ILogFactory;
import com.galnovex.cloud.middleware.model.ILogger;
import com.galnovex.cloud.middleware.rpc.transport.CodecAdapterFactory;
import com.galnovex.cloud.middleware.rpc.transport.ICodecAdapter;
import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.mwclient.MwClientStartUp;
import com.galnovex.cloud.reqservice.IRemoteCallInfoManagerService;
import com.galnovex.cloud.utils.IDynStubUtil;
import com.galnovex.cloud.utils.IOUtils;
import com.galnovex.cloud.utils.InstanceManagerHolder;
import com.galnovex.cloud.utils.ServInstUtils;
import com.galnovex.cloud.utils.SignVerifyUtilHolder;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * rpcServlet处理类
 *
 */
public class RpcInvokerServlet extends HttpServlet implements RemoteCallConstants {

    /**
     * Resolved once at class load and shared by all servlet instances; it converts decoded
     * argument types before the service runs.
     */
    private static IDynStubUtil stubUtil = MwLocator.lookup(IDynStubUtil.class);

    static final ILogger logger = MwLocator.lookup(ILogFactory.class).getLogger(RpcInvokerServlet.class);

    private static final long serialVersionUID = 1L;

    /**
     * Static and filled lazily by the first GET, then reused by every later probe.
     */
    private static String INST_IDENTIFIER = null;

    private static final int SC_OK = HttpServletResponse.SC_OK;

    /*
     * (non-Javadoc)
     *
     * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
     */
    @Override
    public void init(final ServletConfig config) throws ServletException {
        super.init(config);
        // Only the first servlet to initialise sets the shared context and its path; later ones
        // keep what is already there.
        if(AppRuntimeEnvironment.getServlet_context()==null) {
            AppRuntimeEnvironment.setServlet_context(config.getServletContext());
            AppRuntimeEnvironment.context = AppRuntimeEnvironment.getServlet_context().getContextPath();
        }

        // Only the exact value "true" starts the middleware client here; any other value, or no
        // parameter, skips it.
        String alone = config.getInitParameter("alone");
        if ("true".equals(alone)) {
            try {
                MwClientStartUp.starup();
            } catch (InstantiationException e) {
                throw new ServletException("RpcInvokerServlet 初始化失败", e);
            } catch (IllegalAccessException e) {
                throw new ServletException("RpcInvokerServlet 初始化失败", e);
            } catch (ClassNotFoundException e) {
                throw new ServletException("RpcInvokerServlet 初始化失败", e);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.
     * HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void doGet(final HttpServletRequest req, final HttpServletResponse resp)
            throws ServletException, IOException {
        resp.setStatus(SC_OK);
        PrintWriter writer = resp.getWriter();

        // Built from app code, provider id and profile; a null result throws instead of being
        // cached, so the next probe tries again.
        if (null == INST_IDENTIFIER) {
            INST_IDENTIFIER = ServInstUtils.buildInstIdentifier(
                    AppRuntimeEnvironment.getAppCode(),
                    AppRuntimeEnvironment.getProviderId(),
                    AppRuntimeEnvironment.getProfile());

            if (null == INST_IDENTIFIER) {
                throw new RuntimeException("实例ID不能为空:" + INST_IDENTIFIER);
            }
        }

        // Lets the caller see which instance answered.
        resp.addHeader("rpc.destInst", INST_IDENTIFIER);
        writer.write("ok");
        writer.flush();
        writer.close();
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest
     * , javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void doPost(final HttpServletRequest req, final HttpServletResponse resp)
            throws ServletException, IOException {

        ICodecAdapter codec = null;

        try {
            String requestURI = req.getRequestURI();
            // For /ctx/CloudRemoteCall/com.acme.OrderService/create the text after the marker is
            // com.acme.OrderService/create, and its first segment, com.acme.OrderService, is the
            // service name.
            int index = requestURI.indexOf("/CloudRemoteCall/");
            requestURI = requestURI.substring(index + "/CloudRemoteCall/".length());
            String[] uris = requestURI.split("/");
            String serviceName = uris[0];
            String contentType = req.getContentType();
            // The same codec that decodes the request also encodes the reply, and its proto
            // becomes the reply's content type.
            codec = CodecAdapterFactory.getInstance().get(contentType);
            RemoteInvocation invocation = codec.decodeRemoteInvocation(req.getInputStream());

            // 入参形参类型转换
            stubUtil.processTypeTransform(invocation);

            // 暂时支持公共服务
            IRemoteCallInfoManagerService managerService = MwLocator.lookup(IRemoteCallInfoManagerService.class);
            // by interface name or alias, under this app's provider id or the default namespace, as the filter version serves them
            RemoteCallInfo rci = null;
            // The namespace that a new RemoteCallInfo starts with is treated below as the default
            // namespace.
            String defaultNameSpace = new RemoteCallInfo().getNameSpace();
            // The loop has no break, so when several entries match, the last one in the list wins;
            // app code and provider id compare ignoring case, the default namespace exactly.
            for (RemoteCallInfo item : managerService.getAllRemoteCallInfo()) {
                if ((serviceName.equals(item.getClassName()) || serviceName.equals(item.getAlias()))
                        && AppRuntimeEnvironment.getAppCode().equalsIgnoreCase(item.getAppCode())
                        && (item.getNameSpace().equalsIgnoreCase(AppRuntimeEnvironment.getProviderId()) || item.getNameSpace().equals(defaultNameSpace))) {
                    rci = item;
                }
            }
            // Thrown inside the try, so the caller gets an encoded error result with status 200
            // rather than an HTTP error.
            if (rci == null) {
                throw new IllegalAccessException(serviceName + " not found or not public .");
            }
            // The service is found by the request's service name, not by the matched entry, so an
            // alias reaches the provider as given.
            final ExecuteResult remoteInvocationResult = MwLocator
                            .lookup(IProviderService.class).getExecuteResult(serviceName, invocation);
            if (remoteInvocationResult.hasException()) {
                processException(resp, remoteInvocationResult, codec);
            } else {

                resp.setContentType(codec.getProto());
                ServletOutputStream outputStream = resp.getOutputStream();
                codec.encode(remoteInvocationResult, outputStream);
                outputStream.flush();
                IOUtils.closeQuietly(outputStream);

            }
        } catch (Exception e) {
            processException(resp, new ExecuteResult(e), codec);
            return;
        } finally {
            // Runs after success and failure alike.
            CTX_LINK_TRACE.remove();
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see javax.servlet.http.HttpServlet#doDelete(javax.servlet.http.HttpServletRequest
     * , javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void doDelete(final HttpServletRequest req, final HttpServletResponse resp)
            throws ServletException, IOException {
        resp.setStatus(SC_OK);
        PrintWriter writer = resp.getWriter();

        // The instance goes offline only when the token verifies; in both cases the status is 200
        // and the body text reports the outcome.
        if (SignVerifyUtilHolder.verifyToken(req)) {
            InstanceManagerHolder.offline();
            // 返回200 ok
            writer.write("offline ok");
            writer.flush();
            writer.close();
        } else {
            writer.write("offline fail");
            writer.flush();
            writer.close();
        }

    }

    /**
     * Unwraps the exception once, then encodes. When its exact class is ApiDeclarativeException,
     * the original result is sent, with any wrapper still inside it. Any other exception,
     * subclasses of ApiDeclarativeException included, goes out in a new result that holds only the
     * unwrapped exception.
     */
    public void processException(final HttpServletResponse resp, final ExecuteResult ret, final ICodecAdapter codec)
            throws IOException {
        resp.setStatus(SC_OK);
        resp.setContentType(codec.getProto());
        ServletOutputStream outputStream = resp.getOutputStream();

        Throwable ex = ret.getException();
        ex = getInnerException(ex);
        if (ApiDeclarativeException.class == ex.getClass()) {
            codec.encode(ret, outputStream);
        } else {
            codec.encode(new ExecuteResult(ex), outputStream);
        }
        outputStream.flush();
        IOUtils.closeQuietly(outputStream);
    }

    /**
     * Peels off at most one UndeclaredThrowableException and then one InvocationTargetException.
     * Undeclared(InvocationTarget(X)) gives X, while InvocationTarget(Undeclared(X)) stops at the
     * inner UndeclaredThrowableException.
     */
    private Throwable getInnerException(Throwable ex) {
        if (UndeclaredThrowableException.class.isInstance(ex)) {
            ex = ((UndeclaredThrowableException) ex).getUndeclaredThrowable();
        }
        if (InvocationTargetException.class.isInstance(ex)) {
            ex = ((InvocationTargetException) ex).getTargetException();
        }
        return ex;
    }

}
