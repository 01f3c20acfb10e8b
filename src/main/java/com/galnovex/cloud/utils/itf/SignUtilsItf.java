/*
 * Declares token creation from an access key, an access secret and the URI being called.
 */
package com.galnovex.cloud.utils.itf;

import com.galnovex.cloud.mw.serv.Implement;

import java.net.URI;

@Implement(value = "com.galnovex.cloud.middleware.SignUtilsExecutor", singleton = true)
public interface SignUtilsItf {
    String getToken(String accessKey, String accessSecret, URI uri);

}
