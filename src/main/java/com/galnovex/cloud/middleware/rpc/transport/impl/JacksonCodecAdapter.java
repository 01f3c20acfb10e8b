/*
 * Encodes invocations and results as JSON with one shared Jackson mapper and decodes them back.
 * The mapper sends RemoteInvocation reads through RemoteInvocationJsonDeserializer and ignores
 * unknown properties. Results pass through IrisExceptionProcessor before the two-argument encode
 * writes them. The three-argument encode can add the return type name as a "json_result_type"
 * field, which ExecuteResultJsonDeserializer reads on the other side. processTypeTransform
 * rebuilds typed arguments from the string attributes after decoding.
 */
package com.galnovex.cloud.middleware.rpc.transport.impl;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.galnovex.cloud.middleware.iris.ExecuteResult;
import com.galnovex.cloud.middleware.iris.RemoteInvocation;
import com.galnovex.cloud.middleware.rpc.transport.ICodecAdapter;
import com.galnovex.cloud.utils.IrisExceptionProcessor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JacksonCodecAdapter implements ICodecAdapter {
	private static final Logger logger = LoggerFactory.getLogger(JacksonCodecAdapter.class);

	/**
	 * Configured once in the static block and handed out by getOM; it is shared by every instance,
	 * so a setting changed on it reaches all users.
	 */
	static ObjectMapper OM = new ObjectMapper();
	static {
		// The deserializer gets this same mapper, so the argument values it reads see the same
		// modules and settings.
		RemoteInvocationJsonDeserializer remoteInvocationJsonDeserializer = new RemoteInvocationJsonDeserializer(OM);
		SimpleModule module = new SimpleModule();
		module.addDeserializer(RemoteInvocation.class, remoteInvocationJsonDeserializer);

		OM.registerModule(module);
		// Exceptions written on Java 9+ carry stack-frame fields (moduleName, ...) unknown to this Jackson.
		OM.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public static ObjectMapper getOM() {
		return OM;
	}

	@Override
	public void encode(RemoteInvocation invocation, OutputStream out) {
		try {
			OM.writeValue(out, invocation);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			RuntimeException ex = new RuntimeException(e.getMessage());
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
	}

	@Override
	public void encode(ExecuteResult result, OutputStream out) {
		try {
			// Runs before writing, so whatever it changes on the result is what gets serialized.
			IrisExceptionProcessor.changeException(result);

			OM.writeValue(out, result);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			RuntimeException ex = new RuntimeException(e.getMessage());
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
	}

	@Override
	public void encode(ExecuteResult result, OutputStream out, String return_type_name) {
		try {
			// 如果有返回类型，则在返回结果中加上返回类型信息, 用于业务端反序列化时,重转换
			if (StringUtils.isNotBlank(return_type_name)) {
				
				// Written with json-lib instead of OM, so fields follow that library's bean rules,
				// e.g. {"value":...,"json_result_type":"java.lang.String"}; IrisExceptionProcessor
				// is not applied on this path.
				JSONObject jsonObject = JSONObject.fromObject(result);
				jsonObject.put("json_result_type",return_type_name);
				// UTF-8 bytes, matching the charset getProto reports.
				out.write(jsonObject.toString().getBytes("utf-8"));
				
			} else {
				OM.writeValue(out, result);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			RuntimeException ex = new RuntimeException(e.getMessage());
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
	}

	@Override
	public String getProto() {
		return "application/json;charset=UTF-8";
	}

	@Override
	public RemoteInvocation decodeRemoteInvocation(InputStream in) {
		try {
			return OM.readValue(in, RemoteInvocation.class);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			RuntimeException ex = new RuntimeException(e.getMessage());
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
	}

	@Override
	public ExecuteResult decodeRemoteInvocationResult(InputStream in) {
		try {
			
			return OM.readValue(in, ExecuteResult.class);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// Decode errors are returned inside a result rather than thrown.
			ExecuteResult result = new ExecuteResult();
			result.setException(e);
			return result;
		}
	}

	@Override
	public void processTypeTransform(RemoteInvocation remoteInvocation) throws Exception {
		if (remoteInvocation == null) {
			return;
		}
		// Both attributes must be strings holding JSON arrays, e.g. param_types
		// ["int","java.util.List"] and arguments ["5","[1,2]"]; each argument is itself JSON text.
		String paramTypes = (String) remoteInvocation.getAttribute("param_types");
		String arguments = (String) remoteInvocation.getAttribute("arguments");
		logger.info("receive params: "+paramTypes+", arguments: "+arguments);

		// When either is blank, the invocation is left as it came.
		if (StringUtils.isNotBlank(paramTypes) && StringUtils.isNotBlank(arguments)) {
			String[] params = OM.readValue(paramTypes, String[].class);
			String[] argumentObject = OM.readValue(arguments, String[].class);
			Object[] argumentArray = new Object[params.length];
			Class<?>[] paramsArray = new Class<?>[params.length];
			// 转换类型
			for (int i = 0; i < params.length; i++) {
				paramsArray[i] = ParamClassUtil.getDeclaredClassByName(params[i], remoteInvocation);
			}
			// 设置参数类型
			remoteInvocation.setParameterTypes(paramsArray);
			// argumentObject is indexed by the positions of params, so it needs at least as many
			// entries.
			for (int j = 0; j < params.length; j++) {
				JavaType genericJavaType = ParamClassUtil.getReferenceClassByName(j, remoteInvocation, OM);
				// A non-null JavaType keeps type arguments, so a List<Order> argument yields
				// Orders rather than maps; otherwise only the raw class guides the read.
				if (genericJavaType != null) {
					argumentArray[j] = OM.readValue(argumentObject[j], genericJavaType);
				} else {
					argumentArray[j] = OM.readValue(argumentObject[j], paramsArray[j]);
				}
			}
			remoteInvocation.setArguments(argumentArray);
		}
	}
	
	/**
	 * 将输入流转换为字符串
	 *
	 * @param in 输入流
	 * @return 字符串
	 * @throws IOException
	 */
	public String inputStream2String (InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			out.write(b, 0, n);
		}
		// The bytes are decoded with the platform default charset.
		return new String(out.toByteArray());
	}
}
