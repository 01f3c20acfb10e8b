/*
 * Implements IDynStubUtil by passing each RemoteInvocation to a JacksonCodecAdapter, which does
 * the type transformation.
 */
package com.galnovex.cloud.middleware.rpc;

import com.galnovex.cloud.middleware.iris.RemoteInvocation;
import com.galnovex.cloud.middleware.rpc.transport.impl.JacksonCodecAdapter;
import com.galnovex.cloud.utils.IDynStubUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynStubUtil implements IDynStubUtil {


    private  Logger logger = LoggerFactory.getLogger(DynStubUtil.class);

    /**
     * Static, so every DynStubUtil instance delegates to this one adapter.
     */
    private static JacksonCodecAdapter adapter =  new JacksonCodecAdapter();

    public  void processTypeTransform(RemoteInvocation remoteInvocation) throws Exception {

        adapter.processTypeTransform(remoteInvocation);
    }
}
