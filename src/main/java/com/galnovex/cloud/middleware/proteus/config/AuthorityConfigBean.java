/*
 * Keeps the authority rules from authority.json in a shared static map and replaces them whenever
 * the config service pushes a new version of the file. reload parses the pushed JSON and makes
 * AUTH_CONFIG hold exactly the top-level keys of the new content. It applies each put and removal
 * to ConfigHolder.AUTH_CONFIG as well. getAuthConfig returns the live map itself, so callers see
 * every later reload.
 */
package com.galnovex.cloud.middleware.proteus.config;

import com.galnovex.cloud.middleware.embed.proteus.client.common.annotations.DisconfFile;
import com.galnovex.cloud.middleware.embed.proteus.client.common.annotations.DisconfUpdateService;
import com.galnovex.cloud.middleware.embed.proteus.client.common.update.IDisconfUpdate;
import com.galnovex.cloud.middleware.model.ILogger;
import com.galnovex.cloud.middleware.model.MwLogFactory;
import com.galnovex.cloud.mwclient.sentinel.utils.ConfigHolder;
import com.galnovex.cloud.utils.EnumerationUtils;
import com.galnovex.cloud.utils.GsonUtilHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

@DisconfFile(group = "mwclient", filename = "authority.json", copy2TargetDirPath = "/etc/config/mwclient")
@DisconfUpdateService(group = "mwclient", confFileKeys = {"authority.json"})
public class AuthorityConfigBean implements IDisconfUpdate {
    private static final ILogger logger = MwLogFactory.getLogger(AuthorityConfigBean.class);

    /**
     * 权限控制配置
     */
    public static final ConcurrentHashMap<String, Map<String, List<String>>> AUTH_CONFIG =
        new ConcurrentHashMap<String, Map<String, List<String>>>();

    /**
     * 动态配置注入
     */
    @SuppressWarnings("unchecked")
    @Override
    public void reload(Object data) throws Exception {
        try {
            ConcurrentMap<String, Map<String, List<String>>> config =
                GsonUtilHolder.fromJson(data.toString(), ConcurrentHashMap.class);
            if (config == null) {
                logger.warn("权限控制的文件内容为空!");
                return;
            }
            // Looping over the union of current and new keys lets one pass add, replace and
            // delete; e.g. current {a, b} and new {b, c} gives {a, b, c}, where a is removed, b
            // replaced and c added.
            Set<String> keySet = new HashSet<String>(EnumerationUtils.toList(AUTH_CONFIG.keys()));
            keySet.addAll(config.keySet());
            for (String confKey : keySet) {
                if (config.containsKey(confKey)) {
                    AUTH_CONFIG.put(confKey, config.get(confKey));
                    ConfigHolder.AUTH_CONFIG.put(confKey, config.get(confKey));
                } else {
                    AUTH_CONFIG.remove(confKey);
                    ConfigHolder.AUTH_CONFIG.remove(confKey);
                }
            }
            
            logger.info(
                "收到配置变化:{" + data + "}, 变更后:{" + GsonUtilHolder.toJson(AUTH_CONFIG) + "}");
            config = null;
        } catch (Exception e) {
            // Any exception ends here, including unreadable JSON or a null data argument failing
            // on toString, and the maps keep whatever changes the loop had already made.
            logger.error("配置文件内容格式非法: {" + data + "}, ", e);
        }
    }

    public static ConcurrentHashMap<String, Map<String, List<String>>> getAuthConfig() {
        return AUTH_CONFIG;
    }
}
