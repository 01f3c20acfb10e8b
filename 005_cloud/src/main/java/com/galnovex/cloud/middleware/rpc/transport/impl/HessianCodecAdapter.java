package com.galnovex.cloud.middleware.rpc.transport.impl;

import com.caucho.hessian.io.HessianInput;
import com.caucho.hessian.io.HessianOutput;
import com.caucho.hessian.io.SerializerFactory;
import com.galnovex.cloud.middleware.iris.ExecuteResult;
import com.galnovex.cloud.middleware.iris.RemoteInvocation;
import com.galnovex.cloud.middleware.rpc.transport.ICodecAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HessianCodecAdapter implements ICodecAdapter {
	private static final Logger logger = LoggerFactory.getLogger(HessianCodecAdapter.class);
	private static final SerializerFactory serializerFactory = new SerializerFactory();

	/**
	 * 编码将对象RemoteInvocation编码 writeTarget
	 *
	 * @param invocation
	 *            RemoteInvocation
	 */
	@Override
	public void encode(RemoteInvocation invocation, OutputStream out) {
		HessianOutput hout = new HessianOutput();
		hout.setSerializerFactory(serializerFactory);
		hout.init(out);
		try {
			hout.writeObject(invocation);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			RuntimeException ex = new RuntimeException(e.getMessage());
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
	}

	@Override
	public void encode(ExecuteResult result, OutputStream out) {
		HessianOutput hout = new HessianOutput();
		hout.setSerializerFactory(serializerFactory);
		hout.init(out);
		try {
			hout.writeObject(result);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			RuntimeException ex = new RuntimeException(e.getMessage());
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}

	}

	/**
	 * 解码ExecuteResult内容 InputStream
	 *
	 * @return ExecuteResult
	 */
	@Override
	public ExecuteResult decodeRemoteInvocationResult(InputStream in) {
		HessianInput hin = new HessianInput();
		hin.setSerializerFactory(serializerFactory);
		hin.init(in);
		try {
			return (ExecuteResult) hin.readObject();
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			ExecuteResult result = new ExecuteResult();
			result.setException(e);
			return result;
		}
	}

	/**
	 * 获得传输协议 String
	 *
	 * @return 传输协议
	 */
	@Override
	public String getProto() {
		return "application/octet-stream";
	}

	/**
	 * 解码请求内容 InputStream
	 *
	 * @return RemoteInvocation
	 */
	@Override
	public RemoteInvocation decodeRemoteInvocation(InputStream in) {
		HessianInput hin = new HessianInput();
		hin.setSerializerFactory(serializerFactory);
		hin.init(in);
		try {
			return (RemoteInvocation) hin.readObject();
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			throw new IllegalArgumentException(e.getMessage());
		}
	}
}
