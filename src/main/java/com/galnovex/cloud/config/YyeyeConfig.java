/*
 * Holds tracing switches as bean properties and decides, per request, whether a new root trace is
 * sampled. sampled() works from a request attribute and two application metadata keys, which it
 * reads again on every call.
 */
package com.galnovex.cloud.config;

import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.middleware.iris.RPCInvocationInfoProxy;
import com.galnovex.cloud.model.YyeyeConstants;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.commons.lang3.StringUtils;

public class YyeyeConfig {

    private String traceUserId;

    private String userDefineTrace;

    private int ratio = 100;

    private boolean log = false;

    private boolean off = false;

    private boolean debug;

    public String getTraceUserId() {
        return traceUserId;
    }

    public void setTraceUserId(String traceUserId) {
        this.traceUserId = traceUserId;
    }

    public String getUserDefineTrace() {
        return userDefineTrace;
    }

    public void setUserDefineTrace(String userDefineTrace) {
        this.userDefineTrace = userDefineTrace;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public boolean isLog() {
        return log;
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    public boolean isOff() {
        return off;
    }

    public void setOff(boolean off) {
        this.off = off;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
    
    /**
     * Returns only true or false, never null. IrisTracer.nextSpan calls this only when no trace is
     * already current on the thread.
     */
    public Boolean sampled(){
        
        // A request attribute "dyeing" equal to "y" in any case forces sampling before the off
        // switch or ratio are read, so a dyed request is traced even when tracing is switched off.
        boolean dye = StringUtils.equalsIgnoreCase(RPCInvocationInfoProxy.getAttribute("dyeing"),"y");
        if(dye){
            return true;
        }
        
        // Missing or blank metadata falls back to off=false and ratio=100. Boolean.valueOf yields
        // true only for "true" in any case. A non-numeric ratio makes parseInt throw
        // NumberFormatException out of this method.
        boolean off = Boolean.valueOf(StringUtils.defaultIfBlank(AppRuntimeEnvironment.getMetainfo("span.trace.off"), "false"));
        int ratio = Integer.parseInt(StringUtils.defaultIfBlank(AppRuntimeEnvironment.getMetainfo("span.trace.ratio"), "100"));
        
        if(off){
            return false;
        }
        
        // Each thread draws from its own generator, so concurrent requests do not contend on one
        // shared Random.
        Random random = ThreadLocalRandom.current();
        // nextInt(SAMPLE_BASE) gives 0..99, so ratio 100 samples every request, 0 samples none, and 30
        // samples about three in ten.
        int randomRatio = random.nextInt(YyeyeConstants.SAMPLE_BASE);
        if(randomRatio < ratio){
            return true;
        }else{
            return false;
        }
    
        
    }
    
}
