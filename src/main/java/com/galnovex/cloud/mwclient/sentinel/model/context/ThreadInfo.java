/*
 * Plain per-thread record of a provider id and an app id, created and filled by
 * SentinelThreadLocal; the field is spelled provideId and its accessors follow that spelling.
 */
package com.galnovex.cloud.mwclient.sentinel.model.context;

public class ThreadInfo {
    
    private String provideId;
    
    private String appId;

    public String getProvideId() {
        return provideId;
    }

    public void setProvideId(String provideId) {
        this.provideId = provideId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

}
