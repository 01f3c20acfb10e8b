/*
 * Builds text signatures of the form name(type,type), using canonical type names, from either a
 * RemoteInvocation or a reflected Method.
 */
package com.galnovex.cloud.utils;

import com.galnovex.cloud.middleware.iris.RemoteInvocation;

import java.lang.reflect.Method;

public class MethodUtil {
	public static String getMethodSignature(RemoteInvocation remoteInvocation){
		StringBuilder sb = new StringBuilder(64);
		sb.append(remoteInvocation.getMethodName());
		Class<?>[] paramTypes = remoteInvocation.getParameterTypes();
		sb.append("(");//签名从左小括号开始
		// With no parameter types, the "param_types" attribute is inserted as is; it must be a
		// String or the cast throws, and a null value shows up as the text null.
		if(paramTypes==null){
			String paramTypesStr = (String)remoteInvocation.getAttribute("param_types");
			sb.append(paramTypesStr).append(")");
		}else{
			for(Class type : paramTypes){
				sb.append(type.getCanonicalName());
				sb.append(",");
			}
			// No parameters gives "foo()"; otherwise the trailing comma becomes the bracket, so
			// [int, String] goes from "foo(int,java.lang.String," to "foo(int,java.lang.String)".
			if(paramTypes==null || paramTypes.length==0)sb.append(")");//签名右小括号闭合
			else
				sb.replace(sb.length()-1, sb.length(), ")");
		}
	
		return sb.toString();
	}

	/**
	 * The same form for a declared method, e.g. "foo(int,java.lang.String)".
	 */
	public static String getMethodSignature(Method method){
		StringBuilder sb = new StringBuilder(64).append(method.getName()).append("(");
		Class<?>[] paramTypes = method.getParameterTypes();
		for (int i = 0; i < paramTypes.length; i++) {
			sb.append(i == 0 ? "" : ",").append(paramTypes[i].getCanonicalName());
		}
		return sb.append(")").toString();
	}

}
