/*
 * Declares JSON conversions: reading a string into a given class, writing an object to a string,
 * and reading into a class with extra generic classes.
 */
package com.galnovex.cloud.utils.itf;

import com.galnovex.cloud.mw.serv.Implement;

@Implement(value = "com.galnovex.cloud.middleware.utils.JacksonUtilExcutor", singleton = true)
public interface JacksonUtilHolderItf {
	public <T> T fromJson(String json, Class<T> cls);

	public String toJson(Object src);

	public <T> T fromJson2GenericCls(String jsonStr, Class<T> cls, Class<?>[] genericStructCls);
}
