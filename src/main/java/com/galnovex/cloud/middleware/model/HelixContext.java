/*
 * The buildContext factories set only the application code, and the trace and span stay null until
 * their setters are called. The no-argument factory takes the code from the runtime environment
 * each time it is called.
 */
package com.galnovex.cloud.middleware.model;

import com.galnovex.cloud.middleware.AppRuntimeEnvironment;

/**
 * The context a logger writes into each entry line: user, application, trace and span.
 */
public class HelixContext {

    /**
     * This field has no setter, so it stays null on every context built by these factories.
     */
    private String userId;
    private String appCode;
    private String traceId;
    private String spanId;

    /**
     * The application code of the running application.
     */
    public static HelixContext buildContext() {
        return buildContext(AppRuntimeEnvironment.getAppCode());
    }

    /**
     * The given appCode is stored as is, including null; no fallback to the runtime environment
     * applies here.
     */
    public static HelixContext buildContext(String appCode) {
        HelixContext context = new HelixContext();
        context.setAppCode(appCode);
        return context;
    }

    public String getUserId() {
        return userId;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getSpanId() {
        return spanId;
    }

    public void setSpanId(String spanId) {
        this.spanId = spanId;
    }
}
