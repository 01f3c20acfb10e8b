package com.galnovex.cloud.exception;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;

public class PluginExceptionHandler {
	public PluginExceptionHandler() {

	}
	/**
	 * Rethrows every exception except a PluginRuntimeException with needInterrupt false. That one
	 * returns normally and is dropped.
	 */
	public static void processPluginException(RuntimeException ex) {
		/**
		 * 使用SUN-PROXY 框架 biz code -> plugin
		 */
		if(UndeclaredThrowableException.class.isInstance(ex)) {
			// A proxy wraps an undeclared checked exception in an UndeclaredThrowableException, with or
			// without an InvocationTargetException between; unwrap takes out both to reach the target.
			if(PluginRuntimeException.class.isInstance(unwrap(ex))) {
				PluginRuntimeException pluginException = (PluginRuntimeException)unwrap(ex);
				 if(pluginException.isNeedInterrupt()) {
					 throw pluginException;
				 }
			}else {
				Throwable target = unwrap(ex);
				if (target instanceof Error) {
					throw (Error) target;
				}
				throw target instanceof RuntimeException ? (RuntimeException) target : new RuntimeException(target);
			}
		}
		/**
		 * 没有使用SUN-PROXY 框架 biz code -> plugin
		 */
		else if(PluginRuntimeException.class.isInstance(ex)) {
			PluginRuntimeException pluginException = (PluginRuntimeException)ex;
			if(pluginException.isNeedInterrupt()) {
				throw pluginException;
			}
		}else {
			throw ex;
		}
	}
	/**
	 * A provider-side exception as it travels back to the caller: declared and plugin exceptions as
	 * they are, any other as its message and stack text.
	 */
	public static RuntimeException getRemoteRuntimeException(Throwable throwable) {
		Throwable ex = unwrap(throwable);
		if (ex instanceof ApiDeclarativeException || ex instanceof PluginRuntimeException) {
			return (RuntimeException) ex;
		}
		return new IrisRpcRemoteException(ex);
	}

	/**
	 * A consumer-side exception as the caller sees it; null when there is none.
	 */
	public static RuntimeException getFrameworkException(Throwable throwable) {
		if (throwable == null) {
			return null;
		}
		Throwable ex = unwrap(throwable);
		if (ex instanceof RuntimeException) {
			return (RuntimeException) ex;
		}
		return new ApiRuntimeException(ex.getMessage(), getStackTrace(ex));
	}

	private static Throwable unwrap(Throwable throwable) {
		Throwable ex = throwable;
		while ((ex instanceof UndeclaredThrowableException || ex instanceof InvocationTargetException) && ex.getCause() != null) {
			ex = ex.getCause();
		}
		return ex;
	}

	/**
	 * Uses the throwable's own printStackTrace, so plugin exceptions give their stored stack text.
	 */
	public static String getStackTrace(Throwable throwable) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw, true);
		throwable.printStackTrace(pw);
		return sw.getBuffer().toString();
	}
}
