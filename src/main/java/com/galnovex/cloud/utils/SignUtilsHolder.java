/*
 * Static token builder forwarded to a SignUtilsItf obtained once from MwLocator.lookup at class
 * initialisation.
 */
package com.galnovex.cloud.utils;

import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.utils.itf.SignUtilsItf;

import java.net.URI;

public class SignUtilsHolder {
	private static SignUtilsItf toolsHolder = MwLocator.lookup(SignUtilsItf.class);
	public static String getToken(String accessKey,String accessSecret,URI uri) {
		return toolsHolder.getToken(accessKey,accessSecret,uri);
	}
}
