package com.galnovex.cloud.middleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galnovex.cloud.TestServer;
import com.galnovex.cloud.middleware.framework.PreventAppStartException;
import com.galnovex.cloud.mwclient.MwClientStartUp;

import org.junit.Test;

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
        System.setProperty("mw.application.name", "nosuchapp");
        try {
            EnvAssembler.start();
            fail("started an unknown app");
        } catch (PreventAppStartException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("can't find app in " + TestServer.url()));
        } finally {
            System.setProperty("mw.application.name", TestServer.APP);
        }
        assertEquals(TestServer.PROVIDER, AppRuntimeEnvironment.getProviderId());
    }
}
