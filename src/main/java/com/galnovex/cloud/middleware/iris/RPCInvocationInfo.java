/*
 * A mutable record of the call the current thread serves. The constructor sets provider id, app id
 * and proto, and setters fill in the zone, attributes and timeouts later.
 */
package com.galnovex.cloud.middleware.iris;

/**
 * What the current thread knows of the remote call it serves: caller, proto, zone, attributes and timeouts.
 */
public class RPCInvocationInfo {

    private String providerId;
    private String appId;
    private String proto;
    private String sessionZone;
    /**
     * The getter returns this same array rather than a copy, so a caller that changes its entries
     * changes this record too.
     */
    private AttributeEntry[] attributes;
    /**
     * Both timeouts have setters but no getters here, and they stay 0 until they are set.
     */
    private long readTimeout;
    private long writeTimeout;

    /**
     * sessionZone and attributes stay null until their setters are called.
     */
    public RPCInvocationInfo(String providerId, String appId, String proto) {
        this.providerId = providerId;
        this.appId = appId;
        this.proto = proto;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getProto() {
        return proto;
    }

    public void setProto(String proto) {
        this.proto = proto;
    }

    public String getSessionZone() {
        return sessionZone;
    }

    public void setSessionZone(String sessionZone) {
        this.sessionZone = sessionZone;
    }

    public AttributeEntry[] getAttributes() {
        return attributes;
    }

    public void setAttributes(AttributeEntry[] attributes) {
        this.attributes = attributes;
    }

    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
    }
}
