/*
 * Static facade for JSON conversion: each call is forwarded to a JacksonUtilHolderItf
 * implementation that is looked up once through MwLocator when the class loads.
 */
package com.galnovex.cloud.utils;

import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.utils.itf.JacksonUtilHolderItf;

public class JacksonUtilHolder{

	private static JacksonUtilHolderItf toolsHolder = MwLocator.lookup(JacksonUtilHolderItf.class);

	public static <T> T fromJson2GenericCls(String json,Class<T> clazz,Class<?>[] innerClass){
		return toolsHolder.fromJson2GenericCls(json,clazz,innerClass);
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
	    return toolsHolder.fromJson(json, clazz);
	}

	public static String toJson(Object object){
		return toolsHolder.toJson(object);
	}

}
