/*
 * Declares the codec operations: decoding an EsbByteObject into an ExecuteResult, and encoding an
 * ExecuteResult either as a returned object or as bytes written to a stream for a named return
 * type.
 */
package com.galnovex.cloud.utils.itf;

import com.galnovex.cloud.middleware.iris.ExecuteResult;
import com.galnovex.cloud.middleware.rpc.EsbByteObject;
import com.galnovex.cloud.mw.serv.Implement;

import java.io.OutputStream;

@Implement(value = "com.galnovex.cloud.utils.CodecAdapterExecutor", singleton = true)
public interface CodecAdapterHolderItf {
    ExecuteResult decodeRemoteInvocationResult(EsbByteObject byteObject);

    Object encode(ExecuteResult executeResult);

    void encode(ExecuteResult executeResult, OutputStream out, String returnTypeName);
}
