/*
 * Keeps one shared registry of codec adapters keyed by string. A null or unregistered type falls
 * back to a default key, which the constructor sets from the protocol name "hessian".
 */
package com.galnovex.cloud.middleware.rpc.transport;

import com.galnovex.cloud.utils.StringUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CodecAdapterFactory {

	private static final CodecAdapterFactory CAF = new CodecAdapterFactory();
	
	String defaultProto;
	
	public static final String 	APPLICATION_OCTET_STREAM_VALUE = "application/octet-stream";
	public static final String 	APPLICATION_JSON_VALUE = "application/json";
	public static final String 	APPLICATION_JSON_UTF8_VALUE = "application/json;charset=UTF-8";
	
	public static final CodecAdapterFactory getInstance(){
		return CAF;
	}
	
	private CodecAdapterFactory(){
		setDefaultProto("hessian");
	}
	
	/**
	 * Only "hessian" and "json" map to a content type; any other name leaves the current default
	 * unchanged.
	 */
	void setDefaultProto(String defaultProto){
		if(StringUtils.equals(defaultProto, "hessian")){
			this.defaultProto = APPLICATION_OCTET_STREAM_VALUE;
		}
		if(StringUtils.equals(defaultProto, "json")){
			this.defaultProto = APPLICATION_JSON_UTF8_VALUE;
		}
	}
	
	
	private Map<String,ICodecAdapter> codeC = new ConcurrentHashMap<String, ICodecAdapter>();
	
	public void put(String type,ICodecAdapter adapter){
		codeC.put(type, adapter);
	}
	
	public ICodecAdapter get(String type){
		if(type == null){
			type = getDefaultProto();
		}
		ICodecAdapter adapter = codeC.get(type);
		// An unknown type falls back to the default key's adapter: get("xml") returns the one
		// under application/octet-stream, or null if that is also unregistered.
		if(adapter == null){
			adapter = codeC.get(defaultProto);
		}
		return adapter;
	}
	
	
	public String getDefaultProto() {		
		return defaultProto;
	}

	public ICodecAdapter get(){
		return get(getDefaultProto());
	}
	
	
}
