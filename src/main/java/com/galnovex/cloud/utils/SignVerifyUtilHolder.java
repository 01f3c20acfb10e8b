/*
 * Static servlet request token check forwarded to a SignVerifyUtilHolderItf obtained once from
 * MwLocator.lookup at class initialisation.
 */
package com.galnovex.cloud.utils;

import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.utils.itf.SignVerifyUtilHolderItf;

import javax.servlet.http.HttpServletRequest;

public class SignVerifyUtilHolder {
	private static SignVerifyUtilHolderItf toolsHolder = MwLocator.lookup(SignVerifyUtilHolderItf.class);
	public static boolean verifyToken(HttpServletRequest req) {
		return toolsHolder.verifyToken(req);
	}
}
