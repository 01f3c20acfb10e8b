/*
 * Mutable holder for an application's code, context, plain and secure ports and SSL flag;
 * DiscoverEngineImpl fills it from AppRuntimeEnvironment and passes it to InstanceManager.start.
 */
package com.galnovex.cloud.bean;

public class ConfigBean {
    private String appCode;
    private String context;
    /**
     * Boxed Integer, so setPort(null) replaces the 8080 default with null.
     */
    private Integer port = 8080;
    /**
     * DiscoverEngineImpl never sets this, so it stays 443 there.
     */
    private Integer securePort = 443;
    private boolean sslEnabled = false;

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public Integer getPort() {
        return port;
    }

    public Integer getSecurePort() {
        return securePort;
    }

    public void setSecurePort(Integer securePort) {
        this.securePort = securePort;
    }

    public boolean isSslEnabled() {
        return sslEnabled;
    }

    public void setSslEnabled(boolean sslEnabled) {
        this.sslEnabled = sslEnabled;
    }
}
