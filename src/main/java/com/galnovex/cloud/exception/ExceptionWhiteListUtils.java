/*
 * Keeps a static set of exception class names. putExWhiteList adds a name only when it is not
 * blank, stores it trimmed, and reports whether it was added; containException checks for an exact
 * match.
 */
package com.galnovex.cloud.exception;

import com.galnovex.cloud.utils.StringUtils;

import java.util.HashSet;
import java.util.Set;

public class ExceptionWhiteListUtils {
	
	private static Set<String> EXCEPTION_WHITE_LIST = new HashSet<>();
	
	public static boolean putExWhiteList(String exceptionClassFullName) {
		if(StringUtils.isNotBlank(exceptionClassFullName)) {
			EXCEPTION_WHITE_LIST.add(exceptionClassFullName.trim());
			return true;
		}
		return false;
	}
	
	/**
	 * The lookup name is not trimmed, so " X" does not match a stored "X".
	 */
	public static boolean containException(String exceptionClassFullName) {
		return EXCEPTION_WHITE_LIST.contains(exceptionClassFullName);
	}
}
