/*
 * Turns RPC failures into thrown exceptions or encoded results. ProcessException first looks at
 * the exception carried in the RPC response's remote invocation result and rethrows it according
 * to its kind. Only when no such exception is present does it fall back to the local plugin
 * exception, mapped through PluginExceptionHandler. changeException swaps a result's exception for
 * the handler's remote runtime form. processResultException unwraps proxy and reflection wrappers
 * from a result's exception, then writes the result to an HTTP response with the codec.
 */
package com.galnovex.cloud.utils;

import com.galnovex.cloud.exception.ApiDeclarativeException;
import com.galnovex.cloud.exception.PluginExceptionHandler;
import com.galnovex.cloud.exception.PluginRuntimeException;
import com.galnovex.cloud.middleware.iris.ExecuteResult;
import com.galnovex.cloud.middleware.model.ILogFactory;
import com.galnovex.cloud.middleware.model.ILogger;
import com.galnovex.cloud.middleware.rpc.RPCRequest;
import com.galnovex.cloud.middleware.rpc.RPCResponse;
import com.galnovex.cloud.middleware.rpc.transport.ICodecAdapter;
import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.plugin.InvokeRequest;
import com.galnovex.cloud.plugin.InvokeResponse;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

public class IrisExceptionProcessor {

	static ILogger LOG =MwLocator.lookup(ILogFactory.class).getLogger(IrisExceptionProcessor.class);

	public static void ProcessException(InvokeRequest invokeRequest,InvokeResponse invokeResponse,Throwable servicePluginException)
			throws Exception{

		RPCRequest rpcRequest = invokeRequest.getRequest(RPCRequest.class);
		RPCResponse rpcResponse = invokeResponse.getResponse(RPCResponse.class);

		Throwable retException = null;
		// A response without a remote invocation result counts as having no remote exception,
		// which leaves only the local branch further down.
		if (null != rpcResponse.getRemoteInvocationResult()) {
			retException = rpcResponse.getRemoteInvocationResult().getException();
		}

		// 服务端处理过程抛出异常或在客户端处理过程抛出异常时
		if (null != retException) {
			// Classes are compared exactly, so a subclass of either type falls to the generic
			// branch. A declarative exception only carries the real failure: its cause is what
			// gets logged and thrown.
			if (retException.getClass() == ApiDeclarativeException.class) {
				Exception e = (Exception) retException.getCause();
				LOG.error("Remote Service Throw Exception", e);
				throw e;
			} else if (retException.getClass() == PluginRuntimeException.class) {
				LOG.error("Remote Service Throw Exception", retException);
				throw (PluginRuntimeException) retException;
			} else {
				// Any other remote exception becomes a RuntimeException whose message names the
				// provider id, the interface and the method, followed by the remote message. The
				// remote stack frames are copied onto it.
				String methodName = rpcRequest.getRemoteInvocation().getMethodName();
				String msg = new StringBuilder("RPC remote service error:=>{").append(rpcRequest.getAppCodeProviderId()).append("}=>[")
						.append(rpcRequest.getServiceInterface()).append(".").append(methodName).append("]=>ExceptionMessage:")
						.append(retException.getMessage()).toString();

				// The full remote stack trace goes only to the log. The thrown exception keeps the
				// short message and the remote frames.
				LOG.error(new StringBuilder(msg).append("; StackTrace: => ").append(PluginExceptionHandler.getStackTrace(retException)).toString());
				RuntimeException remoteException = new RuntimeException(msg);
				remoteException.setStackTrace(retException.getStackTrace());
				throw remoteException;
			}
		}

		// 非服务端返回异常，直接为框架出错，本地出错
		if (null != servicePluginException) {// 可能在客户端插件出现异常
			RuntimeException frameworkException = PluginExceptionHandler
					.getFrameworkException(servicePluginException);
			// If the handler maps the local exception to null, the method returns normally and
			// nothing is thrown.
			if (frameworkException != null) {
				LOG.error("Local RPC FrameWork Throw Exception", frameworkException);
				throw frameworkException;
			}
		}


	}

	/**
	 * 将结果中的异常替换为远程运行时异常
	 *
	 *
	 * @param result
	 */
	public static void changeException(ExecuteResult result) {
		// Results without an exception are left untouched.
		if (result.hasException()) {
			Throwable ex = result.getException();
			result.setException(PluginExceptionHandler
					.getRemoteRuntimeException(ex));
		}
	}

	/**
	 * 根据codec处理不同异常，均以 http 200 编码返回。声明异常按原结果编码，其他异常以内层异常重新封装后编码
	 * @param resp
	 * @param ret
	 * @param codec
	 * @throws IOException
	 */
	public static void processResultException(HttpServletResponse resp, ExecuteResult ret,ICodecAdapter codec) throws IOException{
		// 处理结果的异常
		resp.setStatus(HttpServletResponse.SC_OK);
		// The status is always 200. Errors travel inside the encoded body rather than as an HTTP
		// status, with the codec's content type so the caller decodes it with the same codec.
		resp.setContentType(codec.getProto());
		ServletOutputStream outputStream = resp.getOutputStream();
		Throwable ex = getInnerException(ret.getException());
		// The class check runs on the unwrapped exception. For example, an
		// UndeclaredThrowableException around an InvocationTargetException around a
		// PluginRuntimeException still encodes the original result.
		if (ApiDeclarativeException.class == ex.getClass() || PluginRuntimeException.class == ex.getClass()) {
			codec.encode(ret, outputStream);
		} else {
			codec.encode(new ExecuteResult(ex), outputStream);
		}

		// Flushing sends the encoded body before the stream is closed.
		outputStream.flush();
		IOUtils.closeQuietly(outputStream);
	}

	/**
	 * Takes off the proxy's and reflection's wrappers only. An UndeclaredThrowableException may wrap
	 * an InvocationTargetException or the undeclared exception itself.
	 */
	private static Throwable getInnerException(Throwable ex) {
		// For an UndeclaredThrowableException wrapping an InvocationTargetException wrapping X,
		// the result is X. A plain InvocationTargetException wrapping X also gives X. Any other
		// throwable is returned as it is, and at most one layer of each wrapper is removed.
		if (UndeclaredThrowableException.class.isInstance(ex)) {
			// 取被包装的 InvocationTargetException 的目标异常
			ex = ((UndeclaredThrowableException) ex).getUndeclaredThrowable();
			if (InvocationTargetException.class.isInstance(ex))
				ex = ((InvocationTargetException) ex).getTargetException();
		} else if (InvocationTargetException.class.isInstance(ex))
			ex = ((InvocationTargetException) ex).getTargetException();
		return ex;
	}
}
