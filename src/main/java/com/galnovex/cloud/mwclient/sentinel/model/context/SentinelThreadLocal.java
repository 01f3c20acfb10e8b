/*
 * Keeps a provider id and an app id for each thread in one ThreadInfo that is created lazily, so
 * values attached on a thread are read back only on that same thread. Either attach method creates
 * the holder on first use, and the getters return null until something has been attached. The
 * holder stays on the thread until remove() is called, so on pooled threads the ids remain visible
 * to later work unless remove() runs first.
 */
package com.galnovex.cloud.mwclient.sentinel.model.context;

public class SentinelThreadLocal {
    
    private static final ThreadLocal<ThreadInfo> threadLocal = new ThreadLocal<>();
    
    public static void attachProviderId(String providerId) {
        ThreadInfo threadInfo = threadLocal.get();
        if (threadInfo == null) {
            threadInfo = new ThreadInfo();
            threadLocal.set(threadInfo);
        }
        threadInfo.setProvideId(providerId);
    }
    
    public static void attachAppId(String appId) {
        ThreadInfo threadInfo = threadLocal.get();
        if (threadInfo == null) {
            threadInfo = new ThreadInfo();
            threadLocal.set(threadInfo);
        }
        threadInfo.setAppId(appId);
    }
    
    /**
     * Calls threadLocal.get() twice; both calls see the same value because only the current thread
     * can change it.
     */
    public static String getProviderId() {
        if (threadLocal.get() == null) {
            return null;
        }
        return threadLocal.get().getProvideId();
    }
    
    public static String getAppId() {
        if (threadLocal.get() == null) {
            return null;
        }
        return threadLocal.get().getAppId();
    }
    
    public static void remove() {
        threadLocal.remove();
    }

}
