package com.galnovex.cloud.middleware.embed.proteus.client.config;

import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.utils.StringUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Global settings of the config-centre client, read from the disconf.* system properties by
 * load(). The app defaults to the application's code and the env to its profile;
 * disconf.conf_server_host is set from the registry at start.
 */
public class DisClientConfig {

    private static final DisClientConfig INSTANCE = new DisClientConfig();

    public boolean ENABLE_DISCONF;

    public boolean WATCHABLE_DISCONF;

    public String APP;

    public String ENV;

    public String VERSION;

    /**
     * Seconds between two fetches while watching.
     */
    public String POLLING_INTERVAL;

    public int CONF_SERVER_URL_RETRY_TIMES;

    public int confServerUrlRetrySleepSeconds;

    public String userDefineDownloadDir;

    /**
     * Comma-separated file names that are not fetched.
     */
    public String IGNORE_DISCONF_LIST;

    /**
     * Comma-separated config-centre base URLs.
     */
    public String CONF_SERVER_HOST;

    /**
     * Also copy each fetched file to the class path root when that is a folder.
     */
    public boolean enableLocalDownloadDirInClassPath;

    public static DisClientConfig getInstance() {
        return INSTANCE;
    }

    /**
     * (Re)reads the settings; called on each start of the client.
     */
    public void load() {
        ENABLE_DISCONF = Boolean.parseBoolean(get("disconf.enable.remote.conf", "true"));
        WATCHABLE_DISCONF = Boolean.parseBoolean(get("disconf.watchable.remote.conf", "false"));
        APP = get("disconf.app", AppRuntimeEnvironment.getAppCode());
        ENV = get("disconf.env", AppRuntimeEnvironment.getProfile());
        VERSION = get("disconf.version", "1.0.0");
        POLLING_INTERVAL = get("disconf.polling_interval", "30");
        CONF_SERVER_URL_RETRY_TIMES = Integer.parseInt(get("disconf.conf_server_url_retry_times", "3"));
        confServerUrlRetrySleepSeconds = Integer.parseInt(get("disconf.conf_server_url_retry_sleep_seconds", "1"));
        userDefineDownloadDir = get("disconf.user_define_download_dir", "./disconf/download");
        IGNORE_DISCONF_LIST = get("disconf.ignore", "");
        CONF_SERVER_HOST = get("disconf.conf_server_host", null);
        enableLocalDownloadDirInClassPath = Boolean.parseBoolean(get("disconf.enable_local_download_dir_in_class_path", "false"));
    }

    public Set<String> getIgnoreDisconfKeySet() {
        Set<String> ignoreSet = new HashSet<String>();
        List<String> ignoreList = StringUtils.parseStringToStringList(IGNORE_DISCONF_LIST, ",");
        if (ignoreList != null) {
            for (String ignore : ignoreList) {
                ignoreSet.add(ignore.trim());
            }
        }
        return ignoreSet;
    }

    private static String get(String key, String defaultValue) {
        String value = System.getProperty(key);
        return StringUtils.isBlank(value) ? defaultValue : value.trim();
    }
}
