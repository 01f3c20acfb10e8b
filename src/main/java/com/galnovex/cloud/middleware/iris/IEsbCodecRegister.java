/*
 * Declares a hook that receives a String-keyed map of codec adapters; @Implement names the
 * implementing class.
 */
package com.galnovex.cloud.middleware.iris;

import com.galnovex.cloud.middleware.rpc.transport.ICodecAdapter;
import com.galnovex.cloud.mw.serv.Implement;

import java.util.Map;

@Implement("com.galnovex.cloud.middleware.rpc.transport.impl.esb.EsbCodecRegister")
public interface IEsbCodecRegister {
    /**
     * 注册编码解码对象
     */
    void reg(Map<String, ICodecAdapter> codecAdap);
}
