/*
 * run is synchronized and keeps the watcher and REST manager of the latest start in fields, so a
 * repeated start tears those down first. scan supplies the annotated classes from which
 * DisconfCoreProcessor builds its file list. The scheduled poll reuses that same processor in
 * every round. A fetch error at startup aborts the start only when the startup-interrupt setting
 * is "true"; errors while polling are only logged.
 */
package com.galnovex.cloud.middleware.embed.proteus.client;

import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.middleware.embed.proteus.client.common.annotations.DisconfFile;
import com.galnovex.cloud.middleware.embed.proteus.client.common.annotations.DisconfUpdateService;
import com.galnovex.cloud.middleware.embed.proteus.client.common.constants.DisConfigTypeEnum;
import com.galnovex.cloud.middleware.embed.proteus.client.common.restful.RestfulFactory;
import com.galnovex.cloud.middleware.embed.proteus.client.common.restful.RestfulMgr;
import com.galnovex.cloud.middleware.embed.proteus.client.common.update.IDisconfSysUpdate;
import com.galnovex.cloud.middleware.embed.proteus.client.config.CustomClientCfgHelper;
import com.galnovex.cloud.middleware.embed.proteus.client.config.DisClientConfig;
import com.galnovex.cloud.middleware.embed.proteus.client.core.processor.DisconfCoreProcessor;
import com.galnovex.cloud.middleware.embed.proteus.client.watch.inner.DisconfSysUpdateCallback;
import com.galnovex.cloud.middleware.model.ILogger;
import com.galnovex.cloud.middleware.model.MwLogFactory;
import com.galnovex.cloud.plugin.InvokeChain;
import com.galnovex.cloud.plugin.InvokeRequest;
import com.galnovex.cloud.plugin.InvokeResponse;
import com.galnovex.cloud.utils.StringUtils;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.reflections.Reflections;
import org.reflections.scanners.SubTypesScanner;
import org.reflections.scanners.TypeAnnotationsScanner;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;
import org.reflections.util.FilterBuilder;

/**
 * Starts the config-centre client: reads the disconf.* settings, finds the @DisconfFile files and
 * @DisconfUpdateService listeners in the middleware's listener package and in proteus_scan_package,
 * fetches each file once and, when watching is on, again every disconf.polling_interval seconds.
 * The wrapper continues the chain, so this does not.
 */
public class ProteusConfIMwStartingExecuteProcessor implements ProteusConfIMwStartingExecuteItf {
    private static final ILogger LOG = MwLogFactory.getLogger(ProteusConfIMwStartingExecuteProcessor.class);

    /**
     * The middleware's own listeners (strategy.json, authority.json).
     */
    private static final String MW_LISTENER_PACKAGE = "com.galnovex.cloud.middleware.proteus.config";

    private ScheduledExecutorService watcher;

    private RestfulMgr restfulMgr;

    @Override
    public synchronized void run(InvokeRequest request, InvokeResponse response, InvokeChain chain) {
        DisClientConfig config = DisClientConfig.getInstance();
        // Settings are loaded before the teardown and the enable check, so the flags read below
        // reflect the current configuration.
        config.load();
        // A new start replaces what an earlier one left running.
        if (watcher != null) {
            // shutdownNow cancels further polls of the earlier processor and interrupts a poll
            // that is in progress.
            watcher.shutdownNow();
            watcher = null;
        }
        if (restfulMgr != null) {
            restfulMgr.close();
        }
        // The teardown above runs even when the client is off, so a start with the client disabled
        // stops any earlier watcher.
        if (!config.ENABLE_DISCONF) {
            LOG.info("配置中心客户端未开启");
            return;
        }
        final DisconfCoreProcessor core;
        try {
            // A failure while building the manager or the processor, including one during
            // scanning, is logged and ends the start with no files loaded and no watcher.
            restfulMgr = RestfulFactory.getRestfulMgrNomal();
            core = new DisconfCoreProcessor(restfulMgr, scan());
        } catch (Exception e) {
            LOG.error("配置中心客户端启动失败", e);
            return;
        }
        for (DisconfFile file : core.getFiles()) {
            try {
                // Files are fetched one at a time, so one failure does not skip the rest. The
                // exception is a startup-interrupt setting of exactly "true": the RuntimeException
                // then leaves the loop and no watcher is scheduled.
                core.updateOneConfAndCallback(file.group(), file.filename());
            } catch (Exception e) {
                LOG.error("配置文件获取失败: group=" + file.group() + ", file=" + file.filename(), e);
                if ("true".equals(CustomClientCfgHelper.getStartupInterrput())) {
                    throw new RuntimeException(e);
                }
            }
        }
        if (config.WATCHABLE_DISCONF) {
            // The interval is read for "defaultGroup" only and is in seconds. For example, " 30"
            // trims to 30, so the first poll runs 30 seconds after the start and each later poll
            // 30 seconds after the previous one finished. A non-numeric value throws
            // NumberFormatException out of run.
            long interval = Long.parseLong(CustomClientCfgHelper.getPollingInterval("defaultGroup").trim());
            watcher = Executors.newSingleThreadScheduledExecutor(
                    new ThreadFactoryBuilder().setDaemon(true).setNameFormat("proteus-conf-watch-%d").build());
            watcher.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    poll(core);
                }
            }, interval, interval, TimeUnit.SECONDS);
        }
    }

    /**
     * One round of watching: each file of a watched group is fetched again, and its listeners are
     * called when its content changed.
     */
    private static void poll(DisconfCoreProcessor core) {
        // A fresh callback is created for each round and shared by all of that round's files.
        IDisconfSysUpdate callback = new DisconfSysUpdateCallback();
        for (DisconfFile file : core.getFiles()) {
            // Watching is decided by the file's settings group, so files in an unwatched group are
            // skipped in every round while the others are reloaded.
            if (!CustomClientCfgHelper.isWatchEnable(DisconfCoreProcessor.settingsGroup(file.group()))) {
                continue;
            }
            try {
                callback.reload(core, DisConfigTypeEnum.FILE, file.group(), file.filename());
            } catch (Exception e) {
                LOG.warn("配置文件获取失败: group=" + file.group() + ", file=" + file.filename(), e);
            }
        }
    }

    private static Set<Class<?>> scan() {
        List<String> packages = new ArrayList<String>();
        // The middleware's own package is always scanned, followed by each package listed in
        // proteus_scan_package, split on commas.
        packages.add(MW_LISTENER_PACKAGE);
        List<String> appPackages = StringUtils.parseStringToStringList(AppRuntimeEnvironment.getProteus_Scan_Package(), ",");
        if (appPackages != null) {
            packages.addAll(appPackages);
        }
        ConfigurationBuilder builder = new ConfigurationBuilder().setScanners(new TypeAnnotationsScanner(), new SubTypesScanner());
        FilterBuilder filter = new FilterBuilder();
        for (String pkg : packages) {
            builder.addUrls(ClasspathHelper.forPackage(pkg));
            // Each package adds its classpath roots and also becomes an include filter, so other
            // classes under the same roots are not scanned.
            filter.includePackage(pkg);
        }
        Reflections reflections = new Reflections(builder.filterInputsBy(filter));
        // The LinkedHashSet keeps file classes ahead of listener classes and lists a class that
        // carries both annotations only once.
        Set<Class<?>> classes = new LinkedHashSet<Class<?>>(reflections.getTypesAnnotatedWith(DisconfFile.class));
        classes.addAll(reflections.getTypesAnnotatedWith(DisconfUpdateService.class));
        return classes;
    }

    @Override
    public int order() {
        return 1;
    }

    @Override
    public String getPluginName() {
        return ProteusConfIMwStartingExecuteProcessor.class.getSimpleName();
    }
}
