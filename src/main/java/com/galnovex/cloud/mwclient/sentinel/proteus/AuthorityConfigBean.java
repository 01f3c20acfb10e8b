/*
 * Receives the authority.json content on each configuration update and mirrors it into two maps,
 * this class's AUTH_CONFIG and ConfigHolder.AUTH_CONFIG. reload parses the text into a map, then
 * walks the union of the old and new top-level keys. It copies each key present in the new file
 * into both maps and deletes each key that has vanished from both. A null parse result or a parse
 * error is logged and leaves both maps as they were.
 */
package com.galnovex.cloud.mwclient.sentinel.proteus;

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
@DisconfUpdateService(group = "mwclient", confFileKeys="authority.json")
public class AuthorityConfigBean implements IDisconfUpdate {

    private static final ILogger logger = MwLogFactory.getLogger(AuthorityConfigBean.class);

    /**
     * Updated key by key rather than swapped whole, so readers of this map or of getAuthConfig do
     * not see it emptied during a reload, though they can see a mix of old and new keys while the
     * loop runs.
     */
    public static final ConcurrentHashMap<String, Map<String, List<String>>> AUTH_CONFIG = new ConcurrentHashMap<>();

    @Override
    public void reload(Object data) throws Exception {
        try {
            // Parsing into the raw ConcurrentHashMap class means the inner Map and List types are
            // not checked at this point.
            ConcurrentMap<String, Map<String, List<String>>> config = GsonUtilHolder.fromJson(data.toString(),
                    ConcurrentHashMap.class);
            if (config == null) {
                logger.warn("权限控制的文件内容为空!");
                return;
            }
            // The union of current and incoming keys: for example, old {a,b} and new {b,c} gives
            // {a,b,c}, so a is removed while b and c are written.
            Set<String> keySet = new HashSet<>(EnumerationUtils.toList(AUTH_CONFIG.keys()));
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
            
            logger.info("收到配置变化:{" + data + "}, 变更后:{" + GsonUtilHolder.toJson(AUTH_CONFIG) + "}");
            config = null;
        } catch (Exception e) {
            // Every failure ends here and is only logged, including a null data (data.toString()
            // throws), so reload does not throw to its caller.
            logger.error("配置文件内容格式非法: {"  + data + "}, ", e);
        }
    }

    public static ConcurrentHashMap<String, Map<String, List<String>>> getAuthConfig() {
        return AUTH_CONFIG;
    }

}
