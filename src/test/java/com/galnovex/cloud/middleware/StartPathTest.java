/*
 * Checks the middleware start path against the test server. A known app gets its provider id,
 * profile, metainfo and RPC token. An unknown app name makes `EnvAssembler.start` throw
 * `PreventAppStartException` and keeps the values from the earlier start. Access key and secret
 * are read, YAML numbers and booleans come out as text after flattening, and a non-singleton
 * `MwLocator` lookup gives a new instance each time. Tests that need the middleware call
 * `TestServer.startMiddleware` first.
 */
package com.galnovex.cloud.middleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galnovex.cloud.TestServer;
import com.galnovex.cloud.middleware.framework.PreventAppStartException;
import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.mw.serv.Implement;
import com.galnovex.cloud.mwclient.MwClientStartUp;

import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.junit.Test;
import org.yaml.snakeyaml.Yaml;

public class StartPathTest {

    @Test
    public void knownAppStartsWithItsProviderIdProfileAndMetainfo() throws Exception {
        TestServer.startMiddleware();
        assertTrue(MwClientStartUp.getstatus());
        assertEquals(TestServer.APP, AppRuntimeEnvironment.getAppCode());
        assertEquals(TestServer.PROVIDER, AppRuntimeEnvironment.getProviderId());
        assertEquals("online", AppRuntimeEnvironment.getProfile());
        assertEquals("north", AppRuntimeEnvironment.getMetainfo("region"));
        assertEquals(TestServer.RPC_TOKEN, AppRPContext.getRpcToken());
    }

    @Test
    public void unknownAppStopsTheStart() throws Exception {
        TestServer.startMiddleware();
        // The app name is changed only for this start and put back in `finally`, so later tests
        // see the known app again.
        System.setProperty("mw.application.name", "nosuchapp");
        try {
            EnvAssembler.start();
            fail("started an unknown app");
        } catch (PreventAppStartException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("can't find app in " + TestServer.url()));
        } finally {
            System.setProperty("mw.application.name", TestServer.APP);
        }
        // The failed start left the provider id from the earlier successful start in place.
        assertEquals(TestServer.PROVIDER, AppRuntimeEnvironment.getProviderId());
    }

    @Test
    public void accessKeyAndSecretComeFromTheirOwnSettings() throws Exception {
        TestServer.startMiddleware();
        assertEquals("demo-ak", MicURLUtil.getAccessKey());
        assertEquals("demo-as", MicURLUtil.getSecretKey());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void yamlNumbersAndBooleansAreReadAsText() {
        // SnakeYAML reads `true` as a Boolean and `2.1` as a number; the assertions below require
        // the flattened map to turn them into strings.
        Map<String, Object> yaml = (Map<String, Object>) new Yaml().load("server:\n  ssl: true\n"
                + "app:\n  version: 2.1\n  metainfo:\n    rpc_retry.times: 5\nrpc_retry:\n  flag: true\n");
        AppBaseInfo info = new AppBaseInfo(new PropertyMap("application", AppBaseInfoHelper.getFlattenedMap(yaml)));
        assertEquals("true", info.getSslEnabled());
        assertEquals("2.1", info.getZone());
        assertEquals("5", info.getMetainfo().get("rpc_retry.times"));
        // The top-level `rpc_retry.flag` key is expected among the metainfo entries, next to the
        // one nested under `app.metainfo`.
        assertEquals("true", info.getMetainfo().get("rpc_retry.flag"));
    }

    /** Looked up through MwLocator as a new instance each time. */
    @Implement(value = "com.galnovex.cloud.middleware.StartPathTest$Tally", singleton = false)
    public interface Counter {
        int next(int limit) throws TimeoutException;
    }

    public static class Tally implements Counter {
        /**
         * Per-instance state, which is how the test tells one instance from another.
         */
        private int count;

        public int next(int limit) throws TimeoutException {
            // With limit 1 the first call returns 1 and the second throws.
            if (count == limit) {
                throw new TimeoutException("limit " + limit);
            }
            return ++count;
        }
    }

    @Test
    public void aNonSingletonLookupGetsItsOwnInstanceAndItsDeclaredExceptionAsThrown() throws Exception {
        Counter first = MwLocator.lookup(Counter.class);
        assertEquals(1, first.next(1));
        // A second lookup yields a fresh instance, so it returns 1 again instead of throwing.
        assertEquals(1, MwLocator.lookup(Counter.class).next(1));
        try {
            // The proxy must pass on the declared checked exception itself, not a wrapper.
            first.next(1);
            fail("no exception at the limit");
        } catch (TimeoutException e) {
            assertEquals("limit 1", e.getMessage());
        }
    }
}
