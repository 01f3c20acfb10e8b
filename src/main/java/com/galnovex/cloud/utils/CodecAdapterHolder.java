/*
 * Static facade that forwards result decoding and encoding to a CodecAdapterHolderItf
 * implementation looked up through MwLocator, so callers never hold an instance themselves.
 */
package com.galnovex.cloud.utils;

import com.galnovex.cloud.middleware.iris.ExecuteResult;
import com.galnovex.cloud.middleware.rpc.EsbByteObject;
import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.utils.itf.CodecAdapterHolderItf;

import java.io.OutputStream;

public class CodecAdapterHolder {
	/**
	 * Resolved once when the class initializes; every static method below delegates to this
	 * instance.
	 */
	private static CodecAdapterHolderItf toolsHolder = MwLocator.lookup(CodecAdapterHolderItf.class);
	public static ExecuteResult decodeRemoteInvocationResult(EsbByteObject obj){
		return toolsHolder.decodeRemoteInvocationResult(obj);
	}
	public static Object encode(ExecuteResult result) {
		return toolsHolder.encode(result);
	}
	/**
	 * Writes the encoded result to the given stream instead of returning it; returnTypeName is
	 * handed on unchanged to the implementation.
	 */
	public static void encode(ExecuteResult result,OutputStream out, String returnTypeName) {
		toolsHolder.encode(result,out,returnTypeName);
	}
}
