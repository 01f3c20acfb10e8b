/*
 * Static facade over one shared Environment plus process-wide values: the ServletContext, the
 * context path and a concurrent attribute map. Most getters forward straight to environment; only
 * getAppCode and getProviderId check for a null environment and return an empty string. getContext
 * picks the first available of a non-empty context from environment, the static context field (set
 * by IrisSpringInitializer or setContext), and "/".
 */
package com.galnovex.cloud.middleware;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

/**
 * 应用上下文信息
 */
public class AppRuntimeEnvironment {


    /**
     * servlet_context
     */
    public final static String SERVLET_CONTEXT = "servlet_context";

    /**
     * Current application context
     */
    public static String context;



    private static Environment environment = null;

    /**
     * ConcurrentHashMap lets request threads share attributes without extra locking, but it
     * rejects null keys and values.
     */
    private static Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();

    private static ServletContext servlet_context = null;


    public static ServletContext getServlet_context() {
        return servlet_context;
    }

    public static void setServlet_context(ServletContext servlet_context_) {
        servlet_context = servlet_context_;
    }

    public static Map<String, Object> getAttributes() {
        return attributes;
    }

    public static String getMetainfo(String paramName){return environment.getMetainfo(paramName);}

    /**
     * Returns defaultValue when the value is null or blank.
     */
    public static String getMetainfo(String paramName, String defaultValue){
        String value = environment.getMetainfo(paramName);
        // A blank value falls back, for example "  " yields defaultValue, while " x " is returned
        // untrimmed.
        return value == null || value.trim().isEmpty() ? defaultValue : value;
    }

    public static Map<String,String> getMetainfo(){return environment.getMetainfo();}


    public static String getAppCode(){
        if(environment == null){
            return "";
        }
        return environment.getAppId();
    }

    /**
     * getProviderId
     * @return
     */
    public static String getProviderId(){
        if(environment == null){
            return "";
        }
        return environment.getProviderId();
    }


    public static String getAccessKey(){
        return environment.getAccessKey();
    }
    public static String getAccessSecret(){
        return environment.getAccessSecret();
    }

    /**
     * is debug
     * @return
     */
    public static boolean isDebug(){
        // Always false, whatever the configuration holds.
        return false;
    }


    public static void setContext(String context_) {
        context = context_;
    }

    /**
     * get context
     * @return
     */
    public static String getContext() {
        // An empty string from environment counts as absent; for example, environment context ""
        // with context "/shop" returns "/shop".
        if(environment.getContext()!= null && !environment.getContext().isEmpty()){
            return environment.getContext();
        }
        if (context == null) {
            return "/";
        }
        return context;
    }

    /**
     * getProfile
     *
     * @return
     */
    public static String getProfile(){
        return environment.getProfile();
    }

    public static List<String> getAppDomains(){
        return environment.getDomains();
    }

    public static int getPort() {
        return environment.getPort();
    }

    public static boolean isSslEnabled() {
        return environment.isSslEnabled();
    }

    public static String getZone(){
        return environment.getZone();
    }

    public static boolean getRpc_retry(){return environment.isRpc_retry();}
    public static int getRpc_retry_times(){return environment.getRpc_retry_times();}

    public static String getProteus_Scan_Package(){return environment.getProteus_scan_package();}

}
