/*
 * Registers two codec adapters on a supplied CodecAdapterFactory, keyed by content type: Hessian
 * for octet-stream and Jackson for UTF-8 JSON.
 */
package com.galnovex.cloud.middleware.rpc.transport.impl;

import com.galnovex.cloud.middleware.rpc.transport.CodecAdapterFactory;
import com.galnovex.cloud.middleware.rpc.transport.IDefaultCodecRegister;

public class DefaultCodecRegister implements IDefaultCodecRegister {

	public DefaultCodecRegister(){
	}

	/**
	 * Each call puts newly created adapter instances into the factory.
	 */
	public void reg(CodecAdapterFactory caf){
		caf.put("application/octet-stream", new HessianCodecAdapter());
		caf.put("application/json;charset=UTF-8", new JacksonCodecAdapter());
	}
}
