package com.galnovex.cloud.utils;

import com.galnovex.cloud.middleware.rpc.EsbByteObject;

import java.io.IOException;

/**
 * Wraps encoded bytes into the object that CodecAdapterExecutor decodes again.
 */
public class ByteUtil {

    public static Object toObject(byte[] bytes) throws IOException, ClassNotFoundException {
        return new EsbByteObject(bytes);
    }
}
