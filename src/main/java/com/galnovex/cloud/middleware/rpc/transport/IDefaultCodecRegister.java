/*
 * A service whose implementation class is named by @Implement and resolved through MwLocator; reg
 * receives the codec factory.
 */
package com.galnovex.cloud.middleware.rpc.transport;

import com.galnovex.cloud.mw.serv.Implement;

@Implement("com.galnovex.cloud.middleware.rpc.transport.impl.DefaultCodecRegister")
public interface IDefaultCodecRegister {
	//注册编解码器
	public void reg(CodecAdapterFactory caf);
	
	
	
}
