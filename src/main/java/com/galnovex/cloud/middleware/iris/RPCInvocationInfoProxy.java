/*
 * Keeps one RPCInvocationInfo per thread for the current RPC call. A thread's first access creates
 * it from the local provider id and app code, with an empty protocol. The static setters then
 * overwrite its fields and the getters read them back. reset drops it, so the next access on that
 * thread starts again from those defaults.
 */
package com.galnovex.cloud.middleware.iris;

import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.utils.StringUtils;

public class RPCInvocationInfoProxy {

    private static final ThreadLocal<RPCInvocationInfo> threadLocal =
            new ThreadLocal<RPCInvocationInfo>() {

                @Override
                protected RPCInvocationInfo initialValue() {
                    // Runs on the first get in a thread, and again after reset.
                    return getInvocationInfo();
                }
            };

    private static RPCInvocationInfo getInvocationInfo() {
        String providerId = AppRuntimeEnvironment.getProviderId();
        String appCode = AppRuntimeEnvironment.getAppCode();
        // The protocol stays empty until setProto is called.
        String codecProto = "";
        return new RPCInvocationInfo(providerId, appCode, codecProto);
    }

    public static String getConsumerProviderId() {
        if (threadLocal.get() == null) {
            return null;
        }
        return threadLocal.get().getProviderId();
    }

    public static String getConsumerAppId() {
        if (threadLocal.get() == null) {
            return null;
        }
        return threadLocal.get().getAppId();
    }

    public static String getProto() {
        if (threadLocal.get() == null) {
            return null;
        }
        return threadLocal.get().getProto();
    }

    public static String getInstanceZone() {
        if (threadLocal.get() == null) {
            return null;
        }
        return threadLocal.get().getSessionZone();
    }

    /**
     * Scans the attribute entries in order and returns the value of the first entry whose key
     * matches. It returns null if none matches or no attributes are set.
     */
    public static String getAttribute(String key) {
        if (threadLocal.get() == null) {
            return null;
        }
        AttributeEntry[] attributes = threadLocal.get().getAttributes();
        if (attributes != null && attributes.length > 0) {
            for (AttributeEntry entry : attributes) {
                if (StringUtils.equals(entry.getKey(), key)) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    public static void reset() {
        // On pooled threads, values set for one call would otherwise stay visible to later work on
        // the same thread.
        threadLocal.remove();
    }

    public static void setConsumerProviderId(String consumerProviderId) {
        // Each setter calls get, which creates the thread's info first if needed, so the setters
        // work without a prior read.
        threadLocal.get().setProviderId(consumerProviderId);
    }

    public static void setConsumerAppId(String consumerAppId) {
        threadLocal.get().setAppId(consumerAppId);
    }

    public static void setProto(String proto) {
        threadLocal.get().setProto(proto);
    }

    public static void setInstanceZone(String sessionZone) {
        threadLocal.get().setSessionZone(sessionZone);
    }

    public static void setAttribute(AttributeEntry[] attributes) {
        threadLocal.get().setAttributes(attributes);
    }

    public static void setReadTimeout(long readTimeout) {
        threadLocal.get().setReadTimeout(readTimeout);
    }

    public static void setWriteTimeout(long writeTimeout) {
        threadLocal.get().setWriteTimeout(writeTimeout);
    }
}
