/*
 * Before each test, reinstalls the provider's web context. The first time it runs, it also starts
 * a JDK HttpServer whose /i5 and /i6 contexts pass requests to the provider filter in this JVM,
 * and it creates load balancers for three keys. The tests then call through stubs as a consumer
 * would: plain values and declared exceptions, JSON generic results, failures, retry across
 * instances, redirection through mock.properties, DynStub, and RestTemplate by service name.
 * withInstances swaps the instance list the DemoApp-demoprovider balancer sees for the length of
 * one call, refreshing before and after.
 */
package com.galnovex.cloud.middleware.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.galnovex.cloud.filter.rpc.RpcExecutorFilter;
import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.middleware.iris.loadbalancer.BaseLoadBalancer;
import com.galnovex.cloud.middleware.iris.loadbalancer.factory.LoadBalancerFactory;
import com.galnovex.cloud.middleware.rest.IrisClientHttpRequestFactory;
import com.netflix.appinfo.InstanceInfo;
import com.netflix.discovery.EurekaClient;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.util.StreamUtils;
import org.springframework.web.context.support.GenericWebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.client.RestTemplate;

/**
 * Calls through stubs as the consumer makes them: RPCStubBeanFactory, the IRpcInvokeChain plug-in (RestRPCInvoker),
 * the load balancer, an HTTP POST to a test HTTP server, whose /i5/CloudRemoteCall/ hands the request to the
 * provider's RpcExecutorFilter in this JVM (the running app demoapp serves CalcApi) and answers without a
 * Content-Type (/i6/CloudRemoteCall/ answers with the provider's). The balancers' instances come from a stand-in Eureka client; they publish no all_iports, so
 * the ping never marks them reachable and every call goes round robin over the registered ip:port + context.
 */
public class ConsumerCallTest {

    /** the key a stub of CalcApi (@RemoteCall("DemoApp@demoprovider")) looks up */
    static final String KEY = "DemoApp-demoprovider";
    /**
     * CopyOnWriteArrayList because the mocked client hands this same list object to the balancer
     * while tests replace its contents between refreshes.
     */
    static final List<InstanceInfo> INSTANCES = new CopyOnWriteArrayList<>();
    /**
     * Null until the first setup finishes, which makes it the run-once flag for the server and the
     * balancers.
     */
    static BaseLoadBalancer balancer;
    static InstanceInfo provider;
    static int port;

    @Before
    public void providerAndBalancers() throws Exception {
        // The bean context is rebuilt before every test, while the server and the balancers below
        // are built only once.
        new ProviderCallTest().appWithCalcBean();
        if (balancer != null) {
            return;
        }
        // its own server: the provider asks the test servmeta (checkRpcToken) while it answers
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (String context : new String[] {"i5", "i6"}) {
            server.createContext("/" + context + "/CloudRemoteCall/", exchange -> {
                // Rebuilds the exchange as a mock servlet request (method, path, content type,
                // body) so the real filter runs on it.
                MockHttpServletRequest req = new MockHttpServletRequest(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
                req.setContentType(exchange.getRequestHeaders().getFirst("Content-Type"));
                req.setContent(StreamUtils.copyToByteArray(exchange.getRequestBody()));
                MockHttpServletResponse resp = new MockHttpServletResponse();
                try {
                    new RpcExecutorFilter().doFilter(req, resp, new MockFilterChain());
                } catch (Exception e) {
                    // Wrapped because an HttpHandler may only throw IOException.
                    throw new java.io.IOException(e);
                }
                // Only i6 passes the provider's Content-Type on; i5 answers without one, so there
                // the consumer must choose the codec on its own.
                if (context.equals("i6") && resp.getContentType() != null) {
                    exchange.getResponseHeaders().set("Content-Type", resp.getContentType());
                }
                byte[] body = resp.getContentAsByteArray();
                exchange.sendResponseHeaders(resp.getStatus(), body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        server.start();
        port = server.getAddress().getPort();
        provider = instance("i5-provider", port);
        INSTANCES.add(provider);
        EurekaClient client = mock(EurekaClient.class);
        // Returns the shared list itself, so later changes to INSTANCES reach the balancer at its
        // next refresh.
        when(client.getInstancesByVipAddress(KEY, false)).thenReturn(INSTANCES);
        balancer = LoadBalancerFactory.getLoadBalancer(client, KEY);
        // no instance at all for these
        LoadBalancerFactory.getLoadBalancer(mock(EurekaClient.class), "otherapp-otherprovider");
        LoadBalancerFactory.getLoadBalancer(mock(EurekaClient.class), "nosuchapp-nosuchprovider");
    }

    static InstanceInfo instance(String id, int port) {
        Map<String, String> metadata = new HashMap<>();
        metadata.put("context", "i5");
        metadata.put("profile", "online");
        metadata.put("providerId", "demoprovider");
        return InstanceInfo.Builder.newBuilder().setInstanceId(id).setAppName("DemoApp").setHostName("127.0.0.1")
                .setIPAddr("127.0.0.1").setPort(port).setStatus(InstanceInfo.InstanceStatus.UP).setMetadata(metadata).build();
    }

    /**
     * afterPropertiesSet must run before getObject. A null serviceIp leaves the address to the
     * load balancer; a set one sends straight to that host:port/path.
     */
    static CalcApi stub(String appCode, String providerId, String serviceIp) {
        RPCStubBeanFactory factory = new RPCStubBeanFactory(appCode, providerId, null, CalcApi.class);
        factory.setServiceIp(serviceIp);
        factory.afterPropertiesSet();
        return (CalcApi) factory.getObject();
    }

    /**
     * Returns the message of the exception the call throws; a call that returns normally fails the
     * test.
     */
    static String error(Callable<?> call) {
        try {
            call.call();
        } catch (Exception e) {
            return e.getMessage();
        }
        throw new AssertionError("no exception");
    }

    /** the instances of KEY are the given ones while the call runs */
    static <T> T withInstances(List<InstanceInfo> instances, Callable<T> call) throws Exception {
        // The balancer is refreshed after each change, because it chooses from what it read at its
        // last refresh.
        INSTANCES.clear();
        INSTANCES.addAll(instances);
        balancer.refresh();
        try {
            return call.call();
        } finally {
            INSTANCES.clear();
            INSTANCES.add(provider);
            balancer.refresh();
        }
    }

    @Test
    public void stubsOnlyForForeignInterfacesWithoutALocalBean() throws Exception {
        DefaultListableBeanFactory beans = new DefaultListableBeanFactory();
        // CalcApi names the running app itself, so no stub is defined for it; GreetApi names
        // another app and gets one.
        new RPCStubBeanFactoryPostProcessor().postProcessBeanFactory(beans);
        assertEquals(0, beans.getBeanNamesForType(CalcApi.class).length);
        GreetApi greet = beans.getBean(GreetApi.class);
        // the stub sends to @RpcMock's address
        String refused = error(() -> greet.greet("ann"));
        assertTrue(refused, refused.contains("127.0.0.1:1"));

        DefaultListableBeanFactory local = new DefaultListableBeanFactory();
        // A local implementation bean takes the stub's place: only the registered name greet is
        // found for the interface.
        local.registerBeanDefinition("greet", new RootBeanDefinition(GreetApi.Local.class));
        new RPCStubBeanFactoryPostProcessor().postProcessBeanFactory(local);
        assertEquals(Arrays.asList("greet"), Arrays.asList(local.getBeanNamesForType(GreetApi.class)));
    }

    @Test
    public void callsReturnTheProvidersValueOrRethrowItsDeclaredException() throws Exception {
        CalcApi calc = stub("DemoApp", "demoprovider", null);
        assertEquals(5, calc.add(2, 3));
        assertEquals(42, calc.add(40, 2));
        try {
            // The CalcException raised in the provider reaches the caller as the same checked
            // type, with its message.
            calc.divide(1, 0);
            fail("no exception");
        } catch (CalcApi.CalcException e) {
            assertEquals("division by zero", e.getMessage());
        }
        // a provider that takes JSON (registry metadata): its answer, without Content-Type, is read as JSON
        provider.getMetadata().put("eureka_invoker_codec_type", ProviderCallTest.JSON);
        try {
            assertEquals(9, calc.add(4, 5));
        } finally {
            provider.getMetadata().remove("eureka_invoker_codec_type");
        }
    }

    @Test
    public void jsonResultsTakeTheDeclaredNestedOrWildcardGenericType() throws Exception {
        GenericWebApplicationContext ctx = (GenericWebApplicationContext) WebApplicationContextUtils
                .getWebApplicationContext(AppRuntimeEnvironment.getServlet_context());
        // Registered on the live context that appWithCalcBean installed, so the provider finds a
        // bean for ItemApi.
        ctx.getBeanFactory().registerSingleton("items", new ItemApi.Impl());
        RPCStubBeanFactory factory = new RPCStubBeanFactory("DemoApp", "demoprovider", null, ItemApi.class);
        factory.afterPropertiesSet();
        ItemApi items = (ItemApi) factory.getObject();
        // a JSON answer with its Content-Type is read as the method's return type
        InstanceInfo json = instance("i6-provider", port);
        // Context i6 makes the answer carry the provider's Content-Type, and the metadata makes
        // the consumer send JSON.
        json.getMetadata().put("context", "i6");
        json.getMetadata().put("eureka_invoker_codec_type", ProviderCallTest.JSON);
        withInstances(Arrays.asList(json), () -> {
            // byName returns Map<String, List<Item>>; reading it as the declared type makes each
            // list element an Item, so qty 3 comes back through .qty.
            assertEquals(3, items.byName(3).get("a").get(0).qty);
            assertEquals(4, items.list(4).get(0).qty);
            return null;
        });
    }

    @Test
    public void failedCallsReachTheCallerAsExceptions() {
        // No instance is registered under nosuchapp-nosuchprovider, so the stub fails before
        // sending anything.
        String none = error(() -> stub("nosuchapp", "nosuchprovider", null).add(1, 1));
        assertTrue(none, none.contains("Get App Address Form Registry Failed:[nosuchapp-nosuchprovider"));
        // A direct address whose path has no context on the server answers HTTP 404, which the
        // caller gets as RPC_HTTP_RESPONSE_EXCEPTION: 404.
        String notFound = error(() -> stub("DemoApp", "demoprovider", "127.0.0.1:" + port + "/i5-none").add(1, 1));
        assertEquals("RPC_HTTP_RESPONSE_EXCEPTION: 404", notFound);
        String refused = error(() -> stub("DemoApp", "demoprovider", "127.0.0.1:1").add(1, 1));
        assertTrue(refused, refused.contains("Failed to connect to /127.0.0.1:1"));
    }

    @Test
    public void connectionFailuresAreRetriedOnAnotherInstanceWhenTheFlagIsSet() throws Exception {
        CalcApi calc = stub("DemoApp", "demoprovider", null);
        // A refused instance on port 1 first, then the working provider.
        List<InstanceInfo> refusedAndProvider = Arrays.asList(instance("i5-refused", 1), provider);
        String failures = withInstances(refusedAndProvider, () -> {
            StringBuilder sb = new StringBuilder();
            // Two calls round-robin over both instances; without retry the call that lands on port
            // 1 fails, so the collected messages start with a connect failure.
            for (int i = 0; i < 2; i++) {
                try {
                    calc.add(i, 1);
                } catch (RuntimeException e) {
                    sb.append(e.getMessage());
                }
            }
            return sb.toString();
        });
        assertTrue(failures, failures.startsWith("Failed to connect to /127.0.0.1:1"));

        // With rpc_retry.flag set to true in the metainfo, a refused connection is retried on the
        // other instance, so all three calls return: 2 + 4 + 6 = 12.
        AppRuntimeEnvironment.getMetainfo().put("rpc_retry.flag", "true");
        try {
            int sum = withInstances(refusedAndProvider, () -> calc.add(1, 1) + calc.add(2, 2) + calc.add(3, 3));
            assertEquals(12, sum);
        } finally {
            AppRuntimeEnvironment.getMetainfo().remove("rpc_retry.flag");
        }
    }

    @Test
    public void mockPropertiesRedirectTheCall() throws Exception {
        // Maps demoapp@demoprovider@online to the provider's real address, in the properties
        // format.
        byte[] mock = ("demoapp@demoprovider@online=127.0.0.1:" + port).getBytes(StandardCharsets.ISO_8859_1);
        ClassLoader original = Thread.currentThread().getContextClassLoader();
        // The context class loader serves this content for any resource ending in mock.properties
        // and defers to the original loader for the rest.
        Thread.currentThread().setContextClassLoader(new ClassLoader(original) {
            @Override
            public InputStream getResourceAsStream(String name) {
                return name.endsWith("mock.properties") ? new ByteArrayInputStream(mock) : super.getResourceAsStream(name);
            }
        });
        AppRuntimeEnvironment.getMetainfo().put("client.usemock", "true");
        try {
            CalcApi calc = stub("DemoApp", "demoprovider", null);
            // Only a refused instance is registered, so the 7 can come back only through the
            // address in mock.properties.
            assertEquals(7, (int) withInstances(Arrays.asList(instance("i5-refused", 1)), () -> calc.add(3, 4)));
        } finally {
            AppRuntimeEnvironment.getMetainfo().remove("client.usemock");
            // Restores both the metainfo and the class loader, since other tests run on this
            // thread.
            Thread.currentThread().setContextClassLoader(original);
        }
    }

    @Test
    public void dynStubCallsWithJsonArgumentTypes() throws Exception {
        // invokerExact takes the parameter type names and the arguments as strings: int, int with
        // "2", "3" gives 5.
        assertEquals(5, DynStub.invokerExact(CalcApi.class.getName(), "DemoApp@demoprovider", null, "add",
                new String[] {"int", "int"}, new String[] {"2", "3"}).getValue());
        // An app code without a provider id fails the argument check with this message.
        assertEquals("'providerId' must not be empty",
                error(() -> DynStub.invoker(CalcApi.class.getName(), "DemoApp", null, "add", "[]", "[]")));
    }

    @Test
    public void restTemplateReachesAnInstanceByServiceName() {
        RestTemplate rest = new RestTemplate(new IrisClientHttpRequestFactory());
        // The request factory resolves the host DemoApp@demoprovider through the registry; the
        // provider filter answers a GET to /CloudRemoteCall/ with "ok".
        assertEquals("ok", rest.getForObject("http://DemoApp@demoprovider/CloudRemoteCall/", String.class));
    }

    @RemoteCall("DemoApp@demoprovider")
    public interface ItemApi {
        Map<String, List<CalcApi.Item>> byName(int qty);

        List<? extends CalcApi.Item> list(int qty);

        class Impl implements ItemApi {
            public Map<String, List<CalcApi.Item>> byName(int qty) {
                return java.util.Collections.singletonMap("a", list(qty));
            }

            public List<CalcApi.Item> list(int qty) {
                CalcApi.Item item = new CalcApi.Item();
                item.qty = qty;
                return Arrays.asList(item);
            }
        }
    }

    @RemoteCall("otherapp@otherprovider")
    @RpcMock(serviceIp = "127.0.0.1:1")
    public interface GreetApi {
        String greet(String name);

        class Local implements GreetApi {
            public String greet(String name) {
                return "hello " + name;
            }
        }
    }
}
