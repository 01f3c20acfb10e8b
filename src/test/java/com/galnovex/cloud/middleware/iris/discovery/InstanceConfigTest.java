/*
 * Builds an InstanceInfo the way the Eureka client would, by running
 * EurekaConfigBasedInstanceInfoProvider over the data-centre instance config made from a
 * ConfigBean with SSL on and the HOST and PORT system properties set. It checks that the secure
 * port flag, the IP, the metadata and the provider id follow from those inputs, and that the
 * instance id is not the host:app:port form.
 */
package com.galnovex.cloud.middleware.iris.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.galnovex.cloud.TestServer;
import com.galnovex.cloud.bean.ConfigBean;
import com.netflix.appinfo.InstanceInfo;
import com.netflix.appinfo.providers.EurekaConfigBasedInstanceInfoProvider;

import org.junit.Test;

public class InstanceConfigTest {

    @Test
    public void sslAndTheGivenHostAndPortReachThePortFlagsAndTheMetadataAlike() throws Exception {
        TestServer.startMiddleware();
        ConfigBean bean = new ConfigBean();
        bean.setAppCode("demoapp");
        bean.setContext("/shop");
        bean.setPort(9443);
        bean.setSslEnabled(true);
        // The config reads HOST and PORT as system properties when it is built, so they must be
        // set first; the finally block clears them so later tests in the same JVM do not see them.
        System.setProperty("HOST", "127.0.0.1");
        System.setProperty("PORT", "31000");
        try {
            InstanceInfo info = new EurekaConfigBasedInstanceInfoProvider(new GalnovexDataCenterInstanceConfig(new InetUtils(), bean)).get();
            assertTrue(info.isPortEnabled(InstanceInfo.PortType.SECURE));
            assertEquals("true", info.getMetadata().get("server.ssl"));
            assertEquals("127.0.0.1", info.getIPAddr());
            assertEquals(9443, info.getPort());
            assertEquals("[\"127.0.0.1:31000\"]", info.getMetadata().get("all_iports"));
            assertEquals("/shop", info.getMetadata().get("context"));
            assertEquals("demoprovider", GalnovexDataCenterInstanceConfig.getProviderId(info));
            assertNotEquals("Spring Cloud's default id", "127.0.0.1:demoapp:9443", info.getId());
        } finally {
            System.clearProperty("HOST");
            System.clearProperty("PORT");
        }
    }
}
