/*
 * Contract for converting the types of return values in a RemoteInvocation; @Implement names a
 * class.
 */
package com.galnovex.cloud.utils;

import com.galnovex.cloud.middleware.iris.RemoteInvocation;
import com.galnovex.cloud.mw.serv.Implement;

@Implement("com.galnovex.cloud.middleware.rpc.DynStubUtil")
public interface IDynStubUtil {
	/**
	 * 返参的类型处理
	 */
	void processTypeTransform(RemoteInvocation remoteInvocation) throws Exception;
}
