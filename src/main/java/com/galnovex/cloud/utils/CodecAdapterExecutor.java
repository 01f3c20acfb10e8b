/*
 * Converts remote invocation results to and from JSON through one static Jackson codec adapter
 * that all instances share. Decoding reads the byte buffer of an EsbByteObject. Encoding either
 * writes into a byte array and hands the bytes to ByteUtil.toObject, or streams straight into a
 * caller's output together with a return type name.
 */
package com.galnovex.cloud.utils;

import com.galnovex.cloud.middleware.iris.ExecuteResult;
import com.galnovex.cloud.middleware.rpc.EsbByteObject;
import com.galnovex.cloud.middleware.rpc.transport.impl.JacksonCodecAdapter;
import com.galnovex.cloud.utils.itf.CodecAdapterHolderItf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CodecAdapterExecutor implements CodecAdapterHolderItf {
	
	private static final Logger logger = LoggerFactory.getLogger(CodecAdapterExecutor.class);
	
    private static JacksonCodecAdapter json_adapter = new JacksonCodecAdapter();
    
    @Override
    public ExecuteResult decodeRemoteInvocationResult(EsbByteObject obj){
        ExecuteResult result = null;
        byte[] buffer = null;
        buffer = obj.getBuffer();
        // A missing buffer yields null rather than an exception, so callers must check the result.
        if(buffer!=null){
            ByteArrayInputStream in = new ByteArrayInputStream(buffer);
            result = json_adapter.decodeRemoteInvocationResult(in);
        }
        return result;
    }

	@Override
	public Object encode(ExecuteResult result) {
        Object obj = null;
		ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            json_adapter.encode(result, bos);
            obj = ByteUtil.toObject(bos.toByteArray());
        } catch (ClassNotFoundException | IOException e) {
            logger.error("esb encode failed");
        }finally {
        	IOUtils.closeQuietly(bos);
		}
        return obj;
	}
	
	/**
	 * This method neither flushes nor closes the caller's stream, so that stays with the caller.
	 */
	public void encode(ExecuteResult result,OutputStream out,String return_type_name){
		json_adapter.encode(result, out,return_type_name);
	}

}
