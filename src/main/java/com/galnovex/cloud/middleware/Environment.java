/*
 * Holds application settings (ids, keys, context, profile, port, domains, SSL, zone, RPC retry and
 * a scan package), built from strings by a private constructor that parses the boolean and numeric
 * ones. The port comes from the IInitServicePort found through MwLocator, which gets the
 * ServletContext stored in AppRuntimeEnvironment at construction time. AppRuntimeEnvironment reads
 * the package-private getters. metainfo starts empty and is handed out as the live map.
 */
package com.galnovex.cloud.middleware;

import com.galnovex.cloud.middleware.model.ILogFactory;
import com.galnovex.cloud.middleware.model.ILogger;
import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.mwclient.IInitServicePort;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Environment {

    /**
     * Resolved once at class load, so if the lookup throws or returns null, class initialisation
     * of Environment fails.
     */
    static final ILogger logger =MwLocator.lookup(ILogFactory.class).getLogger(Environment.class);

    private String appId;
    private String providerId;
    private String accessKey;
    private String accessSecret;
    private String context;
    private String profile;
    private int port = 8080;
    private List<String> domains;
    private boolean sslEnabled;
    private boolean rpc_retry = false;
    private int rpc_retry_times = 3;
    private String zone;

    private Map<String, String> metainfo = new HashMap<String, String>();

    private String proteus_scan_package;

    private Environment(String appName, String providerId, String accessKey, String secretKey, String servlet_context, String servlet_profile,String servlet_port, List<String> appDomains,String sslEnabled,String zone, String rpc_retry,String rpc_retry_times,String proteus_scan_package) {
        this.appId = appName;
        this.providerId = providerId;
        this.accessKey = accessKey;
        this.accessSecret = secretKey;
        // A null profile becomes "dev", but an empty string is kept.
        this.profile = servlet_profile == null ?"dev":servlet_profile;
        this.context = servlet_context;
        this.domains = appDomains;
        this.zone = zone;
        if(sslEnabled!=null){
            // Boolean.valueOf is true only for "true" in any letter case, so "yes" or "1" give
            // false. The same rule applies to rpc_retry below.
            this.sslEnabled = Boolean.valueOf(sslEnabled);
        }
        if(rpc_retry != null){
            this.rpc_retry =Boolean.valueOf(rpc_retry);
        }
        if(rpc_retry_times != null){
            // Non-numeric text makes Integer.valueOf throw NumberFormatException out of the
            // constructor, while null keeps the default of 3.
            this.rpc_retry_times =Integer.valueOf(rpc_retry_times);
        }
        if(proteus_scan_package != null){
            this.proteus_scan_package =proteus_scan_package;
        }

        IInitServicePort tools = MwLocator.lookup(IInitServicePort.class);
        try {
            // Any Throwable from SetPort is logged, and port keeps its initial 8080; otherwise the
            // returned value replaces it.
            this.port = tools.SetPort(AppRuntimeEnvironment.getServlet_context(), servlet_port);
        } catch (Throwable e) {
            logger.error("Environment ser port error", e);
        }
    }

    String getAppId() {
        return appId;
    }

    String getProviderId(){
        return providerId;
    }

    String getAccessKey() {
        return accessKey;
    }

    String getAccessSecret() {
        return accessSecret;
    }


    public String getContext() {
        return context;
    }

    String getProfile(){
        return profile;
    }

    int getPort() {
        return port;
    }


    public List<String> getDomains() {
        return domains;
    }

    public void setDomains(List<String> domains) {
        this.domains = domains;
    }

    public boolean isSslEnabled() {
        return sslEnabled;
    }

    public void setSslEnabled(boolean sslEnabled) {
        this.sslEnabled = sslEnabled;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    /**
     * Returns the live map, so entries callers add here are what getMetainfo(key) and
     * AppRuntimeEnvironment.getMetainfo see.
     */
    public Map<String, String> getMetainfo() {
        return metainfo;
    }

    public String getMetainfo(String key) {
        return metainfo.get(key);
    }

    public boolean isRpc_retry() {return rpc_retry;}

    public void setRpc_retry(boolean rpc_retry) {this.rpc_retry = rpc_retry;}

    public int getRpc_retry_times() {return rpc_retry_times;}

    public void setRpc_retry_times(int rpc_retry_times) {this.rpc_retry_times = rpc_retry_times;}

    public String getProteus_scan_package() { return proteus_scan_package; }

    public void setProteus_scan_package(String proteus_scan_package) { this.proteus_scan_package = proteus_scan_package; }

}
