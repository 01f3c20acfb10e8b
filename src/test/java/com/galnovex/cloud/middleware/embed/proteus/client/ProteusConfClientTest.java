/*
 * Checks the config-centre start plug-in against a handler on the test server that serves `FILES`
 * by query parameters. Listener classes in this package are found through `proteus_scan_package`.
 * `FoundListener` gets the contents of found.json, and `MissingListener` must never be called.
 * `setUp` registers the handler once, sets the disconf properties and the scan package, and
 * empties the queues. `tearDown` turns watching off and runs a start with no package, then clears
 * the properties.
 */
package com.galnovex.cloud.middleware.embed.proteus.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.galnovex.cloud.TestServer;
import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.middleware.Environment;
import com.galnovex.cloud.middleware.embed.proteus.client.common.annotations.DisconfFile;
import com.galnovex.cloud.middleware.embed.proteus.client.common.annotations.DisconfUpdateService;
import com.galnovex.cloud.middleware.embed.proteus.client.common.update.IDisconfUpdate;
import com.galnovex.cloud.middleware.embed.proteus.client.config.CustomClientCfgHelper;
import com.galnovex.cloud.middleware.embed.proteus.client.config.CustomClientConfig;
import com.galnovex.cloud.middleware.embed.proteus.client.context.ProteusConfContext;
import com.galnovex.cloud.plugin.IPlugin;
import com.galnovex.cloud.plugin.InvokeChain;
import com.galnovex.cloud.plugin.InvokeRequest;
import com.galnovex.cloud.plugin.InvokeResponse;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The config-centre client's start plug-in against the test server's config centre, with this
 * package as proteus_scan_package.
 */
public class ProteusConfClientTest {

    /** Served files by "app/env/version/group/key". */
    static final Map<String, String> FILES = new ConcurrentHashMap<String, String>();
    /**
     * Listeners push what they receive; tests poll these queues, with or without waiting.
     */
    static final BlockingQueue<Object> FOUND = new LinkedBlockingQueue<Object>();
    static final BlockingQueue<Object> MISSING = new LinkedBlockingQueue<Object>();
    /**
     * Guarded by the class lock so that the handler is registered only once, however many tests
     * run.
     */
    private static boolean served;

    @DisconfFile(group = "i7test", filename = "found.json", copy2TargetDirPath = "target/i7conf")
    @DisconfUpdateService(group = "i7test", confFileKeys = {"found.json"})
    public static class FoundListener implements IDisconfUpdate {
        public void reload(Object data) {
            FOUND.add(data);
        }
    }

    @DisconfFile(group = "i7test", filename = "missing.json")
    @DisconfUpdateService(group = "i7test", confFileKeys = "missing.json")
    public static class MissingListener implements IDisconfUpdate {
        public void reload(Object data) {
            MISSING.add(String.valueOf(data));
        }
    }

    @Before
    public void setUp() throws Exception {
        TestServer.startMiddleware();
        synchronized (ProteusConfClientTest.class) {
            if (!served) {
                TestServer.handle("/confcenter/api/config/file", exchange -> {
                    Map<String, String> q = new ConcurrentHashMap<String, String>();
                    // Splits the query on "&" and on the first "="; a pair without "=" gets an
                    // empty value, and nothing is URL-decoded.
                    for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                        String[] kv = pair.split("=", 2);
                        q.put(kv[0], kv.length > 1 ? kv[1] : "");
                    }
                    // For example app demoapp, env online, version 7.0, group i7test, key
                    // found.json gives "demoapp/online/7.0/i7test/found.json".
                    String body = FILES.get(q.get("app") + "/" + q.get("env") + "/" + q.get("version") + "/" + q.get("group") + "/" + q.get("key"));
                    // An unknown file answers 404 with an empty body.
                    TestServer.reply(exchange, body == null ? 404 : 200, body == null ? "" : body);
                });
                served = true;
            }
        }
        System.setProperty("disconf.conf_server_host", TestServer.url() + "/confcenter");
        System.setProperty("disconf.user_define_download_dir", "target/disconf");
        // The version becomes part of the served-file key, here "7.0".
        System.setProperty("disconf.version", "7.0");
        // This package holds the two annotated listener classes.
        scanPackage(getClass().getPackage().getName());
        // Drops deliveries left over from an earlier test.
        FOUND.clear();
        MISSING.clear();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("disconf.watchable.remote.conf");
        System.clearProperty("disconf.polling_interval");
        // a start without files ends the watching of the last one
        scanPackage(null);
        start();
        System.clearProperty("disconf.version");
        System.clearProperty("disconf.user_define_download_dir");
    }

    @Test
    public void startHandsTheFileToItsListenerAndLeavesAMissingFilesListenerUncalled() throws Exception {
        FILES.put("demoapp/online/7.0/i7test/found.json", "{\"n\":1}");
        start();
        // Polled without waiting: the file must already have been delivered when `start` returns.
        assertEquals("{\"n\":1}", FOUND.poll());
        assertNull(MISSING.poll());
        // The file must be written both to its copy directory and to the download directory under
        // its group.
        assertEquals("{\"n\":1}", new String(Files.readAllBytes(new File("target/i7conf/found.json").toPath()), StandardCharsets.UTF_8));
        assertEquals("{\"n\":1}", new String(Files.readAllBytes(new File("target/disconf/i7test/found.json").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void watchingDeliversAChangedFileAgain() throws Exception {
        System.setProperty("disconf.watchable.remote.conf", "true");
        // A short polling interval, so a change is seen well within the 10-second wait below.
        System.setProperty("disconf.polling_interval", "1");
        FILES.put("demoapp/online/7.0/i7test/found.json", "{\"n\":2}");
        start();
        assertEquals("{\"n\":2}", FOUND.poll());
        FILES.put("demoapp/online/7.0/i7test/found.json", "{\"n\":3}");
        assertEquals("{\"n\":3}", FOUND.poll(10, TimeUnit.SECONDS));
        // an unchanged file is not delivered again
        assertNull(FOUND.poll(2500, TimeUnit.MILLISECONDS));
        assertNull(MISSING.poll());
    }

    @Test
    public void aFailedFetchStopsTheStartOnlyWhenTheMasterGroupSaysSo() throws Exception {
        // Three cases: interrupt setting absent, "false" and "true".
        for (String interrupt : new String[] {null, "false", "true"}) {
            Properties pros = new Properties();
            // nothing listens there, so the fetch of the group's files fails
            pros.setProperty("disconf.conf_server_host", "http://127.0.0.1:1");
            // One try and no sleep, so each failing case ends quickly.
            pros.setProperty("disconf.conf_server_url_retry_times", "1");
            pros.setProperty("disconf.conf_server_url_retry_sleep_seconds", "0");
            if (interrupt != null) {
                pros.setProperty("disconf.startup.interrupt", interrupt);
            }
            CustomClientConfig group = new CustomClientConfig();
            // The setting is read from the master group's properties.
            group.setMaster("true");
            group.setPros(pros);
            ProteusConfContext.CustomClientConfigMap.put("i7test", group);
            // `CustomClientCfgHelper` keeps the interrupt setting in this private static field. It
            // is reset before each case so the new property is read, and reset again in `finally`.
            Field cached = CustomClientCfgHelper.class.getDeclaredField("StartupInterrput");
            cached.setAccessible(true);
            cached.set(null, null);
            try {
                start();
                // Only "true" must stop the start; reaching this line then fails the test.
                if ("true".equals(interrupt)) {
                    fail("the start went on");
                }
            } catch (RuntimeException e) {
                // For an absent or "false" setting, an exception means the start was stopped
                // wrongly.
                if (!"true".equals(interrupt)) {
                    throw e;
                }
            } finally {
                ProteusConfContext.CustomClientConfigMap.remove("i7test");
                cached.set(null, null);
            }
            // No case may deliver a file.
            assertNull(FOUND.poll());
        }
    }

    private static void start() {
        // An empty plug-in array, so the chain ends after this plug-in.
        InvokeChain chain = InvokeChain.get();
        chain.setPlugins(new IPlugin[0]);
        new ProteusConfIMwStartingExecute().run(InvokeRequest.get(), InvokeResponse.get(), chain);
    }

    private static void scanPackage(String pkg) throws Exception {
        // The scan package is set on the `Environment` held in `AppRuntimeEnvironment`'s private
        // static field; null leaves nothing to scan.
        Field field = AppRuntimeEnvironment.class.getDeclaredField("environment");
        field.setAccessible(true);
        ((Environment) field.get(null)).setProteus_scan_package(pkg);
    }
}
