package com.galnovex.cloud.middleware.embed.proteus.client.context;

import com.galnovex.cloud.middleware.embed.proteus.client.config.CustomClientConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Global state of the config-centre client.
 */
public class ProteusConfContext {

    /**
     * True when a Spring-side starter runs the client; the IMwStarting plug-in runs it while this
     * is false.
     */
    public static boolean USE_SPRING = false;

    /**
     * Per-group settings by group name. Empty unless the application adds its groups; a group not
     * in here takes the global DisClientConfig values.
     */
    public static Map<String, CustomClientConfig> CustomClientConfigMap = new ConcurrentHashMap<String, CustomClientConfig>();
}
