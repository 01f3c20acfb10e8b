/*
 * Declares JSON conversion both ways: string to a given class, and object to string.
 */
package com.galnovex.cloud.utils.itf;

import com.galnovex.cloud.mw.serv.Implement;

@Implement(value = "com.galnovex.cloud.middleware.utils.GsonUtilExcutor", singleton = true)
public interface GsonUtilHolderItf {
    <T> T fromJson(String str, Class<T> clazz);

    String toJson(Object obj);
}
