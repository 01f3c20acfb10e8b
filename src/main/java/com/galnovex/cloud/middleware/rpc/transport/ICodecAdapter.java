package com.galnovex.cloud.middleware.rpc.transport;

import com.galnovex.cloud.middleware.iris.ExecuteResult;
import com.galnovex.cloud.middleware.iris.RemoteInvocation;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes and decodes invocations and their results in one format, writing to and reading from the
 * given streams.
 */
public interface ICodecAdapter {	
	
	String getProto();
	/**
	 * 编码请求报文（服务调用方发送请求，编码报文）
	 * @param ri
	 * @param os
	 */
	void encode(RemoteInvocation ri, OutputStream os) ;
	
	/**
	 * 编码服务请求返回结果
	 * @param er
	 * @param os
	 */
	void encode(ExecuteResult er, OutputStream os) ;
	
	/**
	 * 解码远程请求（服务调用方）
	 * @param input
	 * @return
	 */
	 RemoteInvocation decodeRemoteInvocation(InputStream input);
	 
	 /**
	  * 解码服务请求返回结果
	  * @param input
	  * @return
	  */
	 ExecuteResult decodeRemoteInvocationResult(InputStream input);

	/**
	 * 编码服务请求返回结果，带返回值类型名
	 */
	default void encode(ExecuteResult er, OutputStream os, String returnTypeName) {
		encode(er, os);
	}

	/**
	 * 转换请求参数类型
	 */
	default void processTypeTransform(RemoteInvocation ri) throws Exception {
	}

}
