/*
 * Registers an EsbJacksonCodecAdapter in the caller's codec map under the JSON UTF-8 content type.
 */
package com.galnovex.cloud.middleware.rpc.transport.impl.esb;

import com.galnovex.cloud.middleware.iris.IEsbCodecRegister;
import com.galnovex.cloud.middleware.rpc.transport.ICodecAdapter;

import java.util.Map;

public class EsbCodecRegister implements IEsbCodecRegister {
	public  void reg(Map<String, ICodecAdapter> codecmap) {
		// Map.put replaces any adapter already stored under this exact key string, charset suffix
		// included.
		codecmap.put("application/json;charset=UTF-8",
				new EsbJacksonCodecAdapter());

	}

}
