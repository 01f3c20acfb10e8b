/*
 * Resolves client settings per group from the shared ProteusConfContext.CustomClientConfigMap,
 * which maps a group name to its CustomClientConfig, and falls back to the global DisClientConfig
 * singleton. A group counts as master when its master string equals "true" exactly; the master's
 * properties supply the default config, the default group name and three switches that are cached
 * in static fields. For the per-group getters, a blank group code or "defaultGroup" yields the
 * global value, and any other name lets that group's Properties override it. The map must be
 * filled before the first call to a cached getter, because later map changes are not seen.
 */
package com.galnovex.cloud.middleware.embed.proteus.client.config;

import com.galnovex.cloud.middleware.embed.proteus.client.context.ProteusConfContext;
import com.galnovex.cloud.middleware.model.ILogger;
import com.galnovex.cloud.middleware.model.MwLogFactory;
import com.galnovex.cloud.utils.StringUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomClientCfgHelper {
    private static final ILogger LOG = MwLogFactory.getLogger(CustomClientCfgHelper.class);

    /**
     * Cached result of getValueCompare; blank means not yet computed, after which it always holds
     * "true" or "false".
     */
    private static String ValueCompare = null;

    /**
     * Cached result of getValueCompareRobin; 0 means not yet computed, since every stored value is
     * positive.
     */
    private static int ValueComparerobin = 0;

    /**
     * Cached result of getStartupInterrput, following the same blank-means-unset rule as
     * ValueCompare.
     */
    private static String StartupInterrput = null;

    /**
     * With exactly one group configured, that group is returned even if its master is "false";
     * otherwise the first group whose master is "true" is returned, or null if there is none.
     */
    public static CustomClientConfig getDefaultCfg() {
        // 只配置一套，即认为是默认参数
        if (ProteusConfContext.CustomClientConfigMap != null
                && ProteusConfContext.CustomClientConfigMap.size() == 1) {
            return ProteusConfContext.CustomClientConfigMap.values().iterator().next();
        }

        // Example: groups A (master "false") and B (master "true") give B; if several are marked
        // "true", whichever the map yields first wins.
        Iterator<Map.Entry<String, CustomClientConfig>> entries = ProteusConfContext.CustomClientConfigMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, CustomClientConfig> entry = entries.next();
            String master = entry.getValue().getMaster();
            // The comparison is case-sensitive, so a master value of "TRUE" does not mark a
            // master.
            if (StringUtils.isNotBlank(master) && "true".equals(master)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Returns the map key of the master group, not its groupId. Unlike getDefaultCfg there is no
     * single-group shortcut, so one group with master "false" yields "defaultGroup", which the
     * other getters treat as meaning the global settings.
     */
    public static String getDefaultGroupName() {
        Iterator<Map.Entry<String, CustomClientConfig>> entries = ProteusConfContext.CustomClientConfigMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, CustomClientConfig> entry = entries.next();
            String master = entry.getValue().getMaster();
            if (StringUtils.isNotBlank(master) && "true".equals(master)) {
                return entry.getKey();
            }
        }

        return "defaultGroup";
    }


    /**
     * Only the first call scans the map; every later call returns the cached string.
     */
    public static String getValueCompare(){
        if(!StringUtils.isBlank(ValueCompare)){
            return ValueCompare;
        }
        Iterator<Map.Entry<String, CustomClientConfig>> entries = ProteusConfContext.CustomClientConfigMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, CustomClientConfig> entry = entries.next();
            String master = entry.getValue().getMaster();
            if (StringUtils.isNotBlank(master) && "true".equals(master)) {
                // Preset to "false" so that any value other than a case-insensitive "true", such
                // as "no", ends as "false"; a missing property defaults to "true".
                ValueCompare = "false";
                if("true".equalsIgnoreCase(entry.getValue().getPros().getProperty("disconf.value.compare", "true").trim())){
                    ValueCompare = "true";
                }
                return ValueCompare;
            }
        }
        // With no master group the switch defaults to "true" and that result is cached as well.
        ValueCompare = "true";
        return "true";
    }

    /**
     * Same scan and caching as getValueCompare, except the property disconf.startup.interrupt
     * defaults to "false" and the no-master result is also "false".
     */
    public static String getStartupInterrput(){
        if(!StringUtils.isBlank(StartupInterrput)){
            return StartupInterrput;
        }
        Iterator<Map.Entry<String, CustomClientConfig>> entries = ProteusConfContext.CustomClientConfigMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, CustomClientConfig> entry = entries.next();
            String master = entry.getValue().getMaster();
            if (StringUtils.isNotBlank(master) && "true".equals(master)) {
                StartupInterrput = "false";
                if("true".equalsIgnoreCase(entry.getValue().getPros().getProperty("disconf.startup.interrupt", "false").trim())){
                    StartupInterrput = "true";
                }
                return StartupInterrput;
            }
        }
        StartupInterrput = "false";
        return "false";
    }

    /**
     * Examples: robin "50" gives 50; "0", "-5" or a blank or missing value gives 100; no master
     * group also gives 100.
     */
    public static int getValueCompareRobin(){
        // A non-zero cache means an earlier call succeeded, so the map is not read again.
        if(ValueComparerobin != 0){
            return ValueComparerobin;
        }
        Iterator<Map.Entry<String, CustomClientConfig>> entries = ProteusConfContext.CustomClientConfigMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, CustomClientConfig> entry = entries.next();
            String master = entry.getValue().getMaster();
            if (StringUtils.isNotBlank(master) && "true".equals(master)) {
                // The empty default makes a missing property blank, so the loop moves on and the
                // method ends at 100.
                String robinint = entry.getValue().getPros().getProperty("disconf.value.compare.robin", "").trim();
                if(!StringUtils.isBlank(robinint)){
                    // A non-numeric value such as "abc" throws NumberFormatException to the caller
                    // and leaves the cache at 0, so the next call parses again.
                    int robin = Integer.valueOf(robinint);
                    // Together the two tests accept only positive numbers.
                    if(robin != 0 && robin >= 0){
                        ValueComparerobin = robin;
                        return ValueComparerobin;
                    }else{
                        ValueComparerobin = 100;
                        return ValueComparerobin;
                    }
                }
            }
        }
        ValueComparerobin = 100;
        return ValueComparerobin;
    }

    /**
     * "defaultGroup" is mapped to the master or sole config; any other name is a direct key lookup
     * and gives null when absent.
     */
    public static CustomClientConfig getCfgByGroupName(String groupName) {
        if ("defaultGroup".equals(groupName)) {
            return getDefaultCfg();
        }
        return ProteusConfContext.CustomClientConfigMap.get(groupName);
    }

    /**
     * Plain key lookup with no "defaultGroup" mapping, so "defaultGroup" gives null unless a group
     * has that exact key.
     */
    public static String getGroupIdByName(String groupName) {
        CustomClientConfig config = ProteusConfContext.CustomClientConfigMap.get(groupName);
        if (config != null) {
            return config.getGroupId();
        }
        return null;
    }

    /**
     * Reverse lookup by groupId; entries with a blank groupId are skipped, and a null argument
     * never matches because the comparison is made on the stored non-blank id.
     */
    public static CustomClientConfig getCfgByGroupId(String groupId) {
        Iterator<Map.Entry<String, CustomClientConfig>> entries = ProteusConfContext.CustomClientConfigMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, CustomClientConfig> entry = entries.next();
            String gid = entry.getValue().getGroupId();
            if (StringUtils.isNotBlank(gid) && gid.equals(groupId)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * 判断配置中心disconf是否打开，先判断分组，再判断全局
     */
    public static boolean isDisconfEnable(String group) {
        // The global ENABLE_DISCONF flag is the starting value; a named group can only turn it
        // off, with the exact string "false", and a group value of "true" cannot turn it on when
        // the global flag is off.
        boolean isDisEnable = DisClientConfig.getInstance().ENABLE_DISCONF;
        if (StringUtils.isNotBlank(group) && !"defaultGroup".equals(group)) {
            CustomClientConfig cfg = getCfgByGroupName(group);
            String enableStr = cfg.getPros().getProperty("disconf.enable.remote.conf");
            boolean unable = (StringUtils.isNotEmpty(enableStr) && "false".equals(enableStr));
            if (unable) {
                isDisEnable = false;
            }
        }
        return isDisEnable;
    }

    /**
     * Same override rule as isDisconfEnable: starts from WATCHABLE_DISCONF, and only an exact
     * "false" on a named group turns it off.
     */
    public static boolean isWatchEnable(String group) {
        boolean isWatchEnable = DisClientConfig.getInstance().WATCHABLE_DISCONF;
        if (StringUtils.isNotBlank(group) && !"defaultGroup".equals(group)) {
            CustomClientConfig cfg = getCfgByGroupName(group);
            String watchAbleStr = cfg.getPros().getProperty("disconf.watchable.remote.conf");
            if ("false".equals(watchAbleStr)) {
                isWatchEnable = false;
            }
        }
        return isWatchEnable;
    }

    /**
     * Unlike the other getters, this one checks for an unknown group: it logs an error and throws
     * a RuntimeException instead of returning the global APP.
     */
    public static String getApp(String groupCode) {
        String app = DisClientConfig.getInstance().APP;
        if (StringUtils.isNotBlank(groupCode) && !"defaultGroup".equals(groupCode)) {
            CustomClientConfig cfg = getCfgByGroupName(groupCode);
            if (cfg == null) {
                LOG.error("分组 {" + groupCode + "} 对应的配置信息不存在，请在spring配置文件中增加对应的配置! ");
                throw new RuntimeException("配置中心客户端，分组配置信息不完整!");
            }
            String appName = cfg.getPros().getProperty("disconf.app");
            // The literal string "null" counts as unset, so disconf.app=null keeps the global APP.
            if (!"null".equals(appName) && StringUtils.isNotBlank(appName)) {
                app = appName;
            }
        }
        return app;
    }

    /**
     * The group's disconf.env replaces the global ENV only when it is non-blank and not the
     * literal "null".
     */
    public static String getEnv(String groupCode) {
        String env = DisClientConfig.getInstance().ENV;
        if (StringUtils.isNotBlank(groupCode) && !"defaultGroup".equals(groupCode)) {
            CustomClientConfig cfg = getCfgByGroupName(groupCode);
            String groupEnv = cfg.getPros().getProperty("disconf.env");
            if (!"null".equals(groupEnv) && StringUtils.isNotBlank(groupEnv)) {
                env = groupEnv;
            }
        }
        return env;
    }

    /**
     * The group's disconf.version overrides the global VERSION under the same non-blank,
     * not-"null" rule.
     */
    public static String getVersion(String groupCode) {
        String version = DisClientConfig.getInstance().VERSION;
        if (StringUtils.isNotBlank(groupCode) && !"defaultGroup".equals(groupCode)) {
            CustomClientConfig cfg = getCfgByGroupName(groupCode);
            String groupVersion = cfg.getPros().getProperty("disconf.version");
            if (!"null".equals(groupVersion) && StringUtils.isNotBlank(groupVersion)) {
                version = groupVersion;
            }
        }
        return version;
    }

    /**
     * The value stays a string here, and the group's disconf.polling_interval overrides the global
     * value under the same rule.
     */
    public static String getPollingInterval(String groupCode) {
        String pollingInterval = DisClientConfig.getInstance().POLLING_INTERVAL;
        if (StringUtils.isNotBlank(groupCode) && !"defaultGroup".equals(groupCode)) {
            CustomClientConfig cfg = getCfgByGroupName(groupCode);
            String groupPollingInterval = cfg.getPros().getProperty("disconf.polling_interval");
            if (!"null".equals(groupPollingInterval) && StringUtils.isNotBlank(groupPollingInterval)) {
                pollingInterval = groupPollingInterval;
            }
        }
        return pollingInterval;
    }

    /**
     * Example: disconf.conf_server_url_retry_times=3 gives 3; a non-numeric value makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static int getRetryTimes(String groupCode) {
        int times = DisClientConfig.getInstance().CONF_SERVER_URL_RETRY_TIMES;
        if (StringUtils.isNotBlank(groupCode) && !"defaultGroup".equals(groupCode)) {
            CustomClientConfig cfg = getCfgByGroupName(groupCode);
            String retryTimes = cfg.getPros().getProperty("disconf.conf_server_url_retry_times");
            if (!"null".equals(retryTimes) && StringUtils.isNotBlank(retryTimes)) {
                times = Integer.parseInt(retryTimes);
            }
        }
        return times;
    }

    /**
     * The group's value is parsed with Integer.parseInt, so a value such as "2" gives 2 and
     * non-numeric text throws NumberFormatException.
     */
    public static int getRetrySleepSeconds(String groupCode) {
        int seconds = DisClientConfig.getInstance().confServerUrlRetrySleepSeconds;
        if (StringUtils.isNotBlank(groupCode) && !"defaultGroup".equals(groupCode)) {
            CustomClientConfig cfg = getCfgByGroupName(groupCode);
            String secondsProp = cfg.getPros().getProperty("disconf.conf_server_url_retry_sleep_seconds");
            if (!"null".equals(secondsProp) && StringUtils.isNotBlank(secondsProp)) {
                seconds = Integer.parseInt(secondsProp);
            }
        }
        return seconds;
    }

    /**
     * The group's disconf.user_define_download_dir replaces the global directory only when it is
     * non-blank and not the literal "null".
     */
    public static String getUserDefineDownloadDir(String groupCode) {
        String dir = DisClientConfig.getInstance().userDefineDownloadDir;
        if (StringUtils.isNotBlank(groupCode) && !"defaultGroup".equals(groupCode)) {
            CustomClientConfig cfg = getCfgByGroupName(groupCode);
            String userDir = cfg.getPros().getProperty("disconf.user_define_download_dir");
            if (!"null".equals(userDir) && StringUtils.isNotBlank(userDir)) {
                dir = userDir;
            }
        }
        return dir;
    }

    /**
     * For a named group, its disconf.ignore string, or the global IGNORE_DISCONF_LIST when unset,
     * is split on commas and trimmed; for example "a, b ,c" gives {a, b, c}.
     */
    public static Set<String> getIgnoreSet(String groupCode) {
        Set<String> ignoreSet = new HashSet<>();
        String ignore = DisClientConfig.getInstance().IGNORE_DISCONF_LIST;

        if (StringUtils.isNotBlank(groupCode) && !"defaultGroup".equals(groupCode)) {
            CustomClientConfig cfg = getCfgByGroupName(groupCode);
            String userIgnore = cfg.getPros().getProperty("disconf.ignore");
            if (StringUtils.isNotBlank(userIgnore) && !"null".equals(userIgnore)) {
                ignore = userIgnore;
            }

            // The null check covers a list that is not produced; the set then stays empty.
            List<String> ignoreDisconfList = StringUtils.parseStringToStringList(ignore, ",");
            if (ignoreDisconfList != null) {
                for (String ignoreData : ignoreDisconfList) {
                    ignoreSet.add(ignoreData.trim());
                }
            }
        } else {
            // 使用全局配置
            ignoreSet =  DisClientConfig.getInstance().getIgnoreDisconfKeySet();
        }
        return ignoreSet;
    }

    /**
     * The group's disconf.conf_server_host overrides the global CONF_SERVER_HOST when it is
     * non-blank and not "null".
     */
    public static String getUserConfServerUrl(String groupCode) {
        String url = DisClientConfig.getInstance().CONF_SERVER_HOST;
        if (StringUtils.isNotBlank(groupCode) && !"defaultGroup".equals(groupCode)) {
            CustomClientConfig cfg = getCfgByGroupName(groupCode);
            String paramsUrl = cfg.getPros().getProperty("disconf.conf_server_host");
            if (StringUtils.isNotBlank(paramsUrl) && !"null".equals(paramsUrl)) {
                url = paramsUrl;
            }
        }
        return url;
    }

    /**
     * Starts from the global enableLocalDownloadDirInClassPath flag; a named group can only
     * disable it, with the exact string "false".
     */
    public static boolean isDownloadDirInClassPathEnable(String group) {
        boolean isDowntoClassPathEnable = DisClientConfig.getInstance().enableLocalDownloadDirInClassPath;
        if (StringUtils.isNotBlank(group) && !"defaultGroup".equals(group)) {
            CustomClientConfig cfg = getCfgByGroupName(group);
            String enableStr = cfg.getPros().getProperty("disconf.enable_local_download_dir_in_class_path");
            boolean unable = (StringUtils.isNotEmpty(enableStr) && "false".equals(enableStr));
            if (unable) {
                isDowntoClassPathEnable = false;
            }
        }
        return isDowntoClassPathEnable;
    }

}
