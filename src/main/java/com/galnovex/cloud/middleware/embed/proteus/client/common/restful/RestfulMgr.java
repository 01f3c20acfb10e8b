/*
 * Client contract for server calls: read JSON into a given class, download a named file scoped by
 * group, env and version, and close when finished.
 */
package com.galnovex.cloud.middleware.embed.proteus.client.common.restful;

import com.galnovex.cloud.middleware.embed.proteus.client.common.restful.core.RemoteUrl;

public interface RestfulMgr {

    <T> T getJsonData(Class<T> classType, RemoteUrl restUrl, int connectTimeout, int readTimeout) throws Exception;

    String downloadFromServer(RemoteUrl restUrl, final String fileName, String group, String env, String version, boolean sideHostFirst,
	    int connectTimeout, int readTimeout) throws Exception;
    
    void close();

}
