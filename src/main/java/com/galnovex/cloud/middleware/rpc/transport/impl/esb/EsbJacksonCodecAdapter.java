/*
 * JSON codec for the Esb path, built like the main Jackson codec but with
 * EsbRemoteInvocationJsonDeserializer registered for RemoteInvocation. That deserializer leaves
 * types and arguments as strings in the "param_types" and "arguments" attributes.
 * processTypeTransform must therefore run after decodeRemoteInvocation to set real parameter
 * classes and argument objects. Results are written with Jackson, or with json-lib plus a
 * "json_result_type" field when a return type name is given. Every failure, decoding included, is
 * rethrown as RuntimeException keeping the original stack.
 */
package com.galnovex.cloud.middleware.rpc.transport.impl.esb;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.galnovex.cloud.middleware.iris.ExecuteResult;
import com.galnovex.cloud.middleware.iris.RemoteInvocation;
import com.galnovex.cloud.middleware.rpc.transport.ICodecAdapter;
import com.galnovex.cloud.middleware.rpc.transport.impl.ParamClassUtil;
import com.galnovex.cloud.utils.IrisExceptionProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EsbJacksonCodecAdapter implements ICodecAdapter {

	private static final Logger logger = LoggerFactory.getLogger(EsbJacksonCodecAdapter.class);

	/**
	 * No FAIL_ON_UNKNOWN_PROPERTIES setting is changed here, so Jackson's default applies and
	 * unknown properties fail a read.
	 */
	static ObjectMapper OM = new ObjectMapper();

	static {
		//注册RemoteInvocation的反序列化器，解析过程中处理参数
		EsbRemoteInvocationJsonDeserializer remoteInvocationJsonDeserializer = new EsbRemoteInvocationJsonDeserializer(OM);
		SimpleModule module = new SimpleModule();
		module.addDeserializer(RemoteInvocation.class, remoteInvocationJsonDeserializer);
		OM.registerModule(module);

	}

	public static ObjectMapper getOM() {

		return OM;
	}


    @Override
    public void encode(RemoteInvocation invocation, OutputStream out) {
        try {
			OM.writeValue(out, invocation);
        } catch (Exception e) {
			logger.error(e.getMessage(),e);
			RuntimeException ex = new RuntimeException(e.getMessage());
			ex.setStackTrace(e.getStackTrace());
			throw ex;
        }
    }
    @Override
    public void encode(ExecuteResult result, OutputStream out) {
        try {
        	// Exceptions are processed before writing; the three-argument encode skips this step.
        	IrisExceptionProcessor.changeException(result);
			OM.writeValue(out, result);

        } catch (Exception e) {
			logger.error(e.getMessage(),e);
			RuntimeException ex = new RuntimeException(e.getMessage());
			ex.setStackTrace(e.getStackTrace());
			throw ex;
        }        
    }

    @Override
	public void encode(ExecuteResult result, OutputStream out, String return_type_name) {
		try {
			if(StringUtils.isNotBlank(return_type_name)){
				// Produces the result's bean properties plus the type name, written as UTF-8 to
				// match getProto.
				JSONObject jsonObject = JSONObject.fromObject(result);
				jsonObject.put("json_result_type", return_type_name);
				out.write(jsonObject.toString().getBytes("utf-8"));
			} else {
				OM.writeValue(out, result);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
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
			logger.error(e.getMessage(),e);
			RuntimeException ex = new RuntimeException(e.getMessage());
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
	}

    @Override
    public ExecuteResult decodeRemoteInvocationResult(InputStream in) {
    	try {
			// Unlike the main Jackson codec, a broken result is thrown, not returned inside an
			// ExecuteResult.
			return OM.readValue(in, ExecuteResult.class);
	    } catch (Exception e) {
			logger.error(e.getMessage(),e);
			RuntimeException ex = new RuntimeException(e.getMessage());
			ex.setStackTrace(e.getStackTrace());
			throw ex;
	    }
    	
    }
    
    public void processTypeTransform(RemoteInvocation remoteInvocation) throws Exception {

        if (remoteInvocation == null) {
            return;
        }
        // Filled by the Esb deserializer, e.g. param_types ["java.lang.String","int"] and
        // arguments ["abc","5"]; a request that brought its own param_types keeps those.
        String paramTypes = (String) remoteInvocation.getAttribute("param_types");
        String arguments = (String) remoteInvocation.getAttribute("arguments");
		logger.info("receive params: " + paramTypes + ", arguments: "+arguments);

        if (StringUtils.isNotBlank(paramTypes) && StringUtils.isNotBlank(arguments)) {
            String[] params = OM.readValue(paramTypes,String[].class);
            String[] argumentObject = OM.readValue(arguments,String[].class);
            Object[] argumentArray = new Object[params.length];
            Class[] paramsArray = new Class[params.length];
            // argumentObject needs at least as many entries as params.
            for (int i = 0; i < params.length; i++) {
                paramsArray[i] = ParamClassUtil.getDeclaredClassByName(params[i], remoteInvocation);
                // Strings are kept as given, since the deserializer stored their unquoted text and
                // reading "abc" as JSON would fail; other types are parsed, e.g. "5" to 5 for int.
                if(paramsArray[i] != String.class){
                    argumentArray[i] = OM.readValue(argumentObject[i], paramsArray[i]);
                }else{
                    argumentArray[i] = argumentObject[i];
                }
            }
            // Both arrays are set only after every argument is read, so a failure midway leaves
            // the invocation unchanged.
            remoteInvocation.setParameterTypes(paramsArray);
            remoteInvocation.setArguments(argumentArray);
        }

    }

    public String inputStream2String(InputStream in) throws IOException {
		StringBuffer out = new StringBuffer();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			// Each chunk is decoded on its own with the platform default charset.
			out.append(new String(b, 0, n));
		}
		return out.toString();
	}

}
