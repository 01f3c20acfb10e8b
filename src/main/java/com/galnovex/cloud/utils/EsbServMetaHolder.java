/*
 * Static facade for uploading, registering and deleting service metadata, forwarding every call to
 * an EsbServMetaHolderItf implementation obtained from MwLocator. Each method returns whatever the
 * implementation returns, without checking or changing its arguments here.
 */
package com.galnovex.cloud.utils;

import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.utils.itf.EsbServMetaHolderItf;

public class EsbServMetaHolder {
	/**
	 * Resolved once at class initialization. The credential overloads pass accessKey,
	 * accessSecret and appcode through unchanged.
	 */
	private static EsbServMetaHolderItf toolsHolder = MwLocator.lookup(EsbServMetaHolderItf.class);
	public static boolean uploadServMeta(Class<?> clz) {
		return toolsHolder.uploadServMeta(clz);
	}
	public static boolean uploadServMeta(Class<?> clz, String accessKey, String accessSecret, String appcode) {
		return toolsHolder.uploadServMeta(clz,accessKey,accessSecret,appcode);
	}
	public static boolean uploadAll() {
		return toolsHolder.uploadAll();
	}
	/**
	 * Unlike its neighbours this returns nothing, so the caller gets no success flag from it.
	 */
	public static void addServMeta(Class<?> clz) {
		toolsHolder.addServMeta(clz);
	}
	public static boolean delServMeta(Class<?> clz) {
		return toolsHolder.delServMeta(clz);
	}
	public static boolean delServMeta(Class<?> clz, String accessKey, String accessSecret, String appcode) {
		return toolsHolder.delServMeta(clz,accessKey,accessSecret,appcode);
	}
	/**
	 * Takes the metadata as a JSON string rather than deriving it from a Class.
	 */
	public static boolean uploadServMetaByJson(String metaJson) {
		return toolsHolder.uploadServMetaByJson(metaJson);
	}
}
