/*
 * Joins app code, provider id and profile with "@", so "app", "p1", "dev" give "app@p1@dev".
 */
package com.galnovex.cloud.utils;

/**
 * 服务实例工具类
 */
public class ServInstUtils {
	public static String buildInstIdentifier(String appCode, String providerId, String profile){
		return new StringBuilder(appCode).append("@").append(providerId).append("@").append(profile).toString();
	}
}
