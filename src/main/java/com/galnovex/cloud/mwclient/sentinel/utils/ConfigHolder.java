/*
 * Static map of authority settings that AuthorityConfigBean.reload keeps in step with its own
 * AUTH_CONFIG, key by key.
 */
package com.galnovex.cloud.mwclient.sentinel.utils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigHolder {
    
    public static final ConcurrentHashMap<String, Map<String, List<String>>> AUTH_CONFIG =
            new ConcurrentHashMap<>();
    

}
