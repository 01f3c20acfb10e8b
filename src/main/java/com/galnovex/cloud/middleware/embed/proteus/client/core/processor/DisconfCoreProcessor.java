package com.galnovex.cloud.middleware.embed.proteus.client.core.processor;

import com.galnovex.cloud.middleware.embed.proteus.client.common.annotations.DisconfFile;
import com.galnovex.cloud.middleware.embed.proteus.client.common.annotations.DisconfUpdateService;
import com.galnovex.cloud.middleware.embed.proteus.client.common.restful.RestfulMgr;
import com.galnovex.cloud.middleware.embed.proteus.client.common.restful.core.RemoteUrl;
import com.galnovex.cloud.middleware.embed.proteus.client.common.update.IDisconfUpdate;
import com.galnovex.cloud.middleware.embed.proteus.client.config.CustomClientCfgHelper;
import com.galnovex.cloud.middleware.embed.proteus.client.context.ProteusConfContext;
import com.galnovex.cloud.middleware.model.ILogger;
import com.galnovex.cloud.middleware.model.MwLogFactory;
import com.galnovex.cloud.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Core of the config-centre client: holds the @DisconfFile files and their @DisconfUpdateService
 * listeners, fetches a file from the config centre and hands a new content to the listeners.
 */
public class DisconfCoreProcessor {
    private static final ILogger LOG = MwLogFactory.getLogger(DisconfCoreProcessor.class);

    private static final int CONNECT_TIMEOUT = 5000;

    private static final int READ_TIMEOUT = 10000;

    private final RestfulMgr restfulMgr;

    private final Map<String, DisconfFile> files = new LinkedHashMap<String, DisconfFile>();

    private final Map<String, List<IDisconfUpdate>> listeners = new HashMap<String, List<IDisconfUpdate>>();

    /**
     * The content last handed to the listeners, per file.
     */
    private final Map<String, String> contents = new HashMap<String, String>();

    /**
     * Takes the scanned classes: each @DisconfFile class is a file to fetch, and each
     * @DisconfUpdateService class (an IDisconfUpdate) is instantiated once as the listener of its
     * files.
     */
    public DisconfCoreProcessor(RestfulMgr restfulMgr, Collection<Class<?>> classes) throws Exception {
        this.restfulMgr = restfulMgr;
        for (Class<?> cls : classes) {
            DisconfFile file = cls.getAnnotation(DisconfFile.class);
            if (file != null) {
                files.put(file.group() + "/" + file.filename(), file);
            }
            DisconfUpdateService service = cls.getAnnotation(DisconfUpdateService.class);
            if (service != null && IDisconfUpdate.class.isAssignableFrom(cls)) {
                IDisconfUpdate listener = (IDisconfUpdate) cls.newInstance();
                for (String fileKey : service.confFileKeys()) {
                    String key = service.group() + "/" + fileKey;
                    if (!listeners.containsKey(key)) {
                        listeners.put(key, new ArrayList<IDisconfUpdate>());
                    }
                    listeners.get(key).add(listener);
                }
            }
        }
    }

    /**
     * The @DisconfFile files, in the order of the scanned classes.
     */
    public Collection<DisconfFile> getFiles() {
        return files.values();
    }

    /**
     * The group whose settings apply to a file: the group itself when the application configured
     * it, else the global settings ("defaultGroup").
     */
    public static String settingsGroup(String group) {
        return ProteusConfContext.CustomClientConfigMap.containsKey(group) ? group : "defaultGroup";
    }

    /**
     * Fetches the file `key` of `group`; when the config centre has it and its content is new,
     * writes it to the download folder and to the file's copy2TargetDirPath, then calls each
     * listener's reload with the content. A missing file leaves the listeners uncalled.
     */
    public synchronized void updateOneConfAndCallback(String group, String key) throws Exception {
        DisconfFile file = files.get(group + "/" + key);
        String cfg = settingsGroup(group);
        if (file == null || !CustomClientCfgHelper.isDisconfEnable(cfg) || CustomClientCfgHelper.getIgnoreSet(cfg).contains(key)) {
            return;
        }
        String host = CustomClientCfgHelper.getUserConfServerUrl(cfg);
        if (StringUtils.isBlank(host)) {
            throw new IllegalStateException("disconf.conf_server_host is not set");
        }
        RemoteUrl url = new RemoteUrl("/api/config/file?app=" + URLEncoder.encode(CustomClientCfgHelper.getApp(cfg), "UTF-8"),
                Arrays.asList(host.split(",")));
        String env = StringUtils.isNotBlank(file.env()) ? file.env() : CustomClientCfgHelper.getEnv(cfg);
        String version = StringUtils.isNotBlank(file.version()) ? file.version() : CustomClientCfgHelper.getVersion(cfg);
        String content = restfulMgr.downloadFromServer(url, key, group, env, version, false, CONNECT_TIMEOUT, READ_TIMEOUT);
        if (content == null) {
            LOG.info("配置中心没有配置文件: group=" + group + ", file=" + key + ", env=" + env + ", version=" + version);
            return;
        }
        if (content.equals(contents.put(group + "/" + key, content))) {
            return;
        }
        LOG.info("配置中心下载配置文件: group=" + group + ", file=" + key + ", env=" + env + ", version=" + version);
        write(new File(new File(CustomClientCfgHelper.getUserDefineDownloadDir(cfg), group), key), content);
        if (StringUtils.isNotBlank(file.copy2TargetDirPath())) {
            write(new File(file.copy2TargetDirPath(), key), content);
        }
        if (CustomClientCfgHelper.isDownloadDirInClassPathEnable(cfg)) {
            URL classPathRoot = Thread.currentThread().getContextClassLoader().getResource("");
            if (classPathRoot != null && "file".equals(classPathRoot.getProtocol())) {
                write(new File(new File(classPathRoot.toURI()), key), content);
            }
        }
        List<IDisconfUpdate> fileListeners = listeners.get(group + "/" + key);
        if (fileListeners != null) {
            for (IDisconfUpdate listener : fileListeners) {
                try {
                    listener.reload(content);
                } catch (Exception e) {
                    LOG.error("配置文件回调失败: " + listener.getClass().getName() + ", file=" + key, e);
                }
            }
        }
    }

    private static void write(File target, String content) {
        try {
            FileUtils.writeStringToFile(target, content, "UTF-8");
        } catch (IOException e) {
            LOG.error("配置文件写入失败: " + target, e);
        }
    }
}
