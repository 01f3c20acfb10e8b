/*
 * Names of the headers or request parameters that carry the token, access key, access timestamp
 * and access URL.
 */
package com.galnovex.cloud.auth.sdk.service;

public class Constants {
	public static String TOKEN_NAME = "_yyc_token";
	public static String ACCESS_KEY_NAME = "_yyc_accessKey";
	public static String ACCESS_TS_NAME = "_yyc_accessTs";
	public static String ACCESS_URL_NAME = "_yyc_accessUrl";
}
