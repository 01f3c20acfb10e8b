/*
 * Static JSON helpers that forward to a GsonUtilHolderItf obtained once from MwLocator.lookup when
 * the class is initialised.
 */
package com.galnovex.cloud.utils;

import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.utils.itf.GsonUtilHolderItf;

public class GsonUtilHolder {
	private static GsonUtilHolderItf toolsHolder = MwLocator.lookup(GsonUtilHolderItf.class);
	public static <T> T fromJson(String json, Class<T> classOfT) {
		return toolsHolder.fromJson(json,classOfT);
	}
	public static String toJson(Object src) {
		return toolsHolder.toJson(src);
	}
}
