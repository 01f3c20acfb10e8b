/*
 * Feeds a BaseLoadBalancer four instances from a Mockito EurekaClient and checks which ones
 * chooseServer returns in three situations: before any ping, after refresh pings them over HTTP,
 * and after markInstance. Before the ping, the balancer round-robins over the UP instances. After
 * it, only the one that answers the test server's /i4lb/CloudRemoteCall/ with a matching online
 * profile is kept. Marking that one in error puts the balancer back on the fallback until the next
 * refresh. A second test checks that the ping rejects a null server and a server without instance
 * data.
 */
package com.galnovex.cloud.middleware.iris.loadbalancer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.galnovex.cloud.TestServer;
import com.galnovex.cloud.constant.RemoteCallConstants;
import com.galnovex.cloud.middleware.iris.loadbalancer.check.MetricDiscoveryPing;
import com.netflix.appinfo.InstanceInfo;
import com.netflix.appinfo.InstanceInfo.InstanceStatus;
import com.netflix.discovery.EurekaClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class BaseLoadBalancerTest {

    private static final String KEY = "otherapp-otherprovider";

    @Test
    public void choosesThePingedServersAndFallsBackToTheRegisteredUpOnes() throws Exception {
        TestServer.startMiddleware();
        TestServer.handle("/i4lb/CloudRemoteCall/", exchange -> {
            // Every answer names otherapp@otherprovider@online; i4-c reaches this same handler yet
            // is still left out after the ping, its profile being dev.
            exchange.getResponseHeaders().add("rpc.destInst", "otherapp@otherprovider@online");
            TestServer.reply(exchange, 200, "ok");
        });
        // host:port of the test server without the scheme, the form all_iports holds.
        String reachable = TestServer.url().substring("http://".length());
        InstanceInfo answering = instance("i4-a", InstanceStatus.UP, reachable, "online");
        // Port 1 refuses connections, so this UP instance fails the ping.
        InstanceInfo refused = instance("i4-b", InstanceStatus.UP, "127.0.0.1:1", "online");
        InstanceInfo otherProfile = instance("i4-c", InstanceStatus.UP, reachable, "dev");
        InstanceInfo down = instance("i4-d", InstanceStatus.DOWN, reachable, "online");
        EurekaClient client = mock(EurekaClient.class);
        when(client.getInstancesByVipAddress(KEY, false)).thenReturn(Arrays.asList(answering, refused, otherProfile, down));

        BaseLoadBalancer balancer = new BaseLoadBalancer(KEY, client);
        // not pinged yet: round robin over the registered UP instances
        assertEquals(new HashSet<>(Arrays.asList("i4-a", "i4-b", "i4-c")), chosen(balancer));

        balancer.refresh();
        assertEquals(new HashSet<>(Arrays.asList("i4-a")), chosen(balancer));
        // The ping records the answering address plus context (host:port/i4lb) under the instance
        // id; the refused instance gets no entry.
        assertEquals(reachable + "/i4lb", RemoteCallConstants.INSTANCE_AVAILABLE_IPORT.get("i4-a"));
        assertFalse(RemoteCallConstants.INSTANCE_AVAILABLE_IPORT.containsKey("i4-b"));

        // marked in error: out until the next ping, so the fallback serves again
        balancer.markInstance(answering);
        assertEquals(new HashSet<>(Arrays.asList("i4-a", "i4-b", "i4-c")), chosen(balancer));
        balancer.refresh();
        assertEquals(new HashSet<>(Arrays.asList("i4-a")), chosen(balancer));
    }

    @Test
    public void aServerWithoutInstanceDataIsNotAlive() {
        MetricDiscoveryPing ping = new MetricDiscoveryPing();
        assertFalse(ping.isAlive(null));
        assertFalse(ping.isAlive(new Server(null)));
    }

    private static Set<String> chosen(BaseLoadBalancer balancer) {
        Set<String> ids = new HashSet<>();
        // Six picks: round robin over three candidates returns each of them twice, and over one
        // candidate returns only that one, so the set shows exactly which instances are eligible.
        for (int i = 0; i < 6; i++) {
            ids.add(balancer.chooseServer(KEY).getInstanceInfo().getId());
        }
        return ids;
    }

    private static InstanceInfo instance(String id, InstanceStatus status, String iport, String profile) {
        Map<String, String> metadata = new HashMap<>();
        // all_iports is a JSON array holding one host:port, which the ping combines with the
        // context i4lb.
        metadata.put("all_iports", "[\"" + iport + "\"]");
        metadata.put("context", "i4lb");
        metadata.put("profile", profile);
        metadata.put("providerId", "otherprovider");
        return InstanceInfo.Builder.newBuilder().setInstanceId(id).setAppName("otherapp").setHostName("127.0.0.1")
                .setIPAddr("127.0.0.1").setStatus(status).setMetadata(metadata).build();
    }
}
