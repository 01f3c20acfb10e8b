/*
 * Checks the tracing plug-ins on both sides of a remote call. `consume` runs the consumer's
 * before-invoke and after-invoke plug-ins around a remote function. Here that function is `call`,
 * which hands the invocation to `provide`, and `provide` runs `RemoteCallExecutor` on one worker
 * thread. The plug-ins read the tracer from `ToolsHolder`, so the code swaps it in a fixed order:
 * client, then server inside the remote step, then client again before after-invoke. Each tracer
 * reports finished spans into its own list. The lists are cleared before every test, and the
 * tracer found at start is put back after all tests. Further tests cover a later plug-in's
 * rejection, the servlet filter's logged span, and a tracer asked for before the middleware
 * started.
 */
package com.galnovex.cloud.isolate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import brave.Tracing;
import brave.propagation.CurrentTraceContext;
import brave.propagation.TraceContext;

import com.galnovex.cloud.TestServer;
import com.galnovex.cloud.config.YyeyeConfig;
import com.galnovex.cloud.exception.PluginRuntimeException;
import com.galnovex.cloud.filter.MwClientFilter;
import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.middleware.iris.ExecuteResult;
import com.galnovex.cloud.middleware.iris.IAfterExecute;
import com.galnovex.cloud.middleware.iris.IAfterInvoke;
import com.galnovex.cloud.middleware.iris.IBeforeExecute;
import com.galnovex.cloud.middleware.iris.IBeforeInvoke;
import com.galnovex.cloud.middleware.iris.RemoteInvocation;
import com.galnovex.cloud.middleware.rpc.RPCRequest;
import com.galnovex.cloud.middleware.rpc.RPCResponse;
import com.galnovex.cloud.middleware.rpc.RemoteCallExecutor;
import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.mw.serv.Implement;
import com.galnovex.cloud.plugin.AbstractPluginManager;
import com.galnovex.cloud.plugin.IPlugin;
import com.galnovex.cloud.plugin.InvokeChain;
import com.galnovex.cloud.plugin.InvokeRequest;
import com.galnovex.cloud.plugin.InvokeResponse;
import com.galnovex.cloud.plugin.PluginManager;
import com.galnovex.cloud.tracer.IrisTracer;
import com.galnovex.cloud.yyeye.extention.YyEyeAfterExecute;
import com.galnovex.cloud.yyeye.extention.YyEyeBeforeExecute;
import com.galnovex.cloud.yyeye.itf.Tracer;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.util.StreamUtils;

import zipkin.BinaryAnnotation;
import zipkin.Span;
import zipkin.reporter.Reporter;

/**
 * The four YyEye plug-ins as the program runs them: IBeforeInvoke/IAfterInvoke with what RestRPCInvoker puts
 * in, and RemoteCallExecutor on the provider. Each side has its own Tracing, as in two JVMs (notes §7).
 */
public class YyeyeTracingTest {

    /**
     * Thread-safe lists, because server spans are reported on the worker thread while the test
     * thread reads them.
     */
    static final List<Span> clientSpans = new CopyOnWriteArrayList<>();
    static final List<Span> serverSpans = new CopyOnWriteArrayList<>();
    /**
     * A single thread runs every provider call, so any trace context an executor forgets to clear
     * stays visible on that thread.
     */
    static final ExecutorService providerThread = Executors.newSingleThreadExecutor();
    static IrisTracer original, client, server;
    /**
     * Written by the worker and read by the test thread only after `Future.get` returns, which
     * orders the write before the read.
     */
    static TraceContext leftOnProviderThread;

    @BeforeClass
    public static void start() throws Exception {
        TestServer.startMiddleware();
        // Kept so that `stop` can restore the shared holder for other test classes.
        original = ToolsHolder.getIris_tracer();
        client = tracer(clientSpans);
        server = tracer(serverSpans);
        // started outside any span: Brave's default context is inherited by threads started inside one
        providerThread.submit(() -> { }).get();
    }

    @AfterClass
    public static void stop() {
        ToolsHolder.setIris_tracer(original);
        providerThread.shutdown();
    }

    @Before
    public void clear() {
        clientSpans.clear();
        serverSpans.clear();
    }

    /**
     * Builds a tracer whose `Tracing` reports each finished span into the given list, with the app
     * code as local service name and its own current-context holder.
     */
    static IrisTracer tracer(List<Span> spans) {
        IrisTracer t = new IrisTracer();
        t.setTracing(Tracing.newBuilder().localServiceName(AppRuntimeEnvironment.getAppCode())
                .reporter((Reporter<Span>) spans::add).currentTraceContext(new CurrentTraceContext.Default()).build());
        t.setYyeyeConfig(new YyeyeConfig());
        return t;
    }

    /** The consumer side as RestRPCInvoker runs it; remote gives the HTTP status of the answer. */
    static RemoteInvocation consume(String method, Function<RemoteInvocation, Integer> remote) {
        // The plug-ins take their tracer from `ToolsHolder`, so the consumer's tracer must be in
        // place before they run.
        ToolsHolder.setIris_tracer(client);
        // The argument "ann" reaches `Greeter.hello`, and the test later finds it as the "greeted"
        // tag.
        RemoteInvocation inv = new RemoteInvocation(method, new Class<?>[] {String.class}, new Object[] {"ann"});
        InvokeRequest req = InvokeRequest.get();
        // "otherapp" and "otherprovider" come back as the client span's "sa" and
        // "serverProviderId" tags.
        req.setRequest(new RPCRequest(Greeter.class.getName(), "otherapp", "otherprovider", null, null, inv));
        InvokeResponse resp = InvokeResponse.get();
        RPCResponse rpc = new RPCResponse();
        resp.setResponse(rpc);
        // The before-invoke plug-ins write tracing attributes into `inv`, such as "irisTracing_id"
        // and "irisSampler"; these are what the provider side receives.
        PluginManager.invoke(IBeforeInvoke.class, req, resp);
        Integer status = remote.apply(inv);
        // The remote step switched the holder to the server tracer, so the client tracer is set
        // again before after-invoke.
        ToolsHolder.setIris_tracer(client);
        // The status is given both as a response attribute and on the `RPCResponse`; 200 ends up
        // as `irisResultCode` "200", and 500 as "500" with message "ERROR".
        resp.setAttribute("http.status_code", status.toString());
        rpc.setStatusCode(status);
        PluginManager.invoke(IAfterInvoke.class, req, resp);
        // After-invoke must remove the consumer's context from the calling thread, whether or not
        // the call was sampled.
        assertNull("consumer context left on the thread", client.getCurrentTraceContext().get());
        return inv;
    }

    /** The provider side: the invocation as it arrives (attributes travel in the body), on a worker thread. */
    static ExecuteResult provide(RemoteInvocation sent, Object target) {
        // A new invocation with copied attributes, as if deserialised; provider-side changes
        // cannot reach the consumer's object.
        RemoteInvocation inv = new RemoteInvocation(sent.getMethodName(), sent.getParameterTypes(), sent.getArguments());
        if (sent.getAttributes() != null) {
            inv.setAttributes(new HashMap<>(sent.getAttributes()));
        }
        // Set on the test thread before the task is submitted; the worker picks it up through
        // `ToolsHolder`.
        ToolsHolder.setIris_tracer(server);
        try {
            return providerThread.submit(() -> {
                ExecuteResult r = RemoteCallExecutor.invokeAndCreateResult(inv, target);
                // Captured right after the executor returns, on the same thread, so a context the
                // executor failed to clear shows up here.
                leftOnProviderThread = server.getCurrentTraceContext().get();
                return r;
            }).get();
        } catch (Exception e) {
            // Failures from the task or the wait surface as a test failure with the cause
            // attached.
            throw new AssertionError(e);
        }
    }

    static int call(RemoteInvocation inv) {
        // A result that holds an exception maps to 500, otherwise 200; for example, `refuse`
        // throws "boom" and gives 500.
        return provide(inv, new Greeter()).hasException() ? 500 : 200;
    }

    /**
     * Flattens binary annotations into key to text: string tags are decoded as UTF-8, and address
     * annotations such as "sa" or "ca" give their endpoint's service name. A repeated key keeps
     * the last value.
     */
    static Map<String, String> tags(Span span) {
        Map<String, String> tags = new HashMap<>();
        for (BinaryAnnotation b : span.binaryAnnotations) {
            tags.put(b.key, b.type == BinaryAnnotation.Type.STRING ? new String(b.value, StandardCharsets.UTF_8)
                    : b.endpoint.serviceName);
        }
        return tags;
    }

    @Test
    public void aCallGivesAClientAndAServerSpanOfOneTrace() {
        RemoteInvocation inv = consume("hello", YyeyeTracingTest::call);

        assertEquals(TestServer.APP, inv.getAttribute("appId"));
        assertEquals("otherapp", inv.getAttribute("serverAppId"));
        assertEquals("1", inv.getAttribute("irisSampler"));
        assertEquals(1, clientSpans.size());
        assertEquals(1, serverSpans.size());
        Span c = clientSpans.get(0), s = serverSpans.get(0);
        // The trace id put into the invocation attributes is the one the client span carries.
        assertEquals(inv.getAttribute("irisTracing_id"), c.traceIdString());
        assertEquals(c.traceId, s.traceId);
        // Client and server report the same span id, one shared span seen from both sides.
        assertEquals(c.id, s.id);
        assertEquals("hello", c.name);
        assertEquals("hello", s.name);
        Map<String, String> ct = tags(c), st = tags(s);
        assertEquals(TestServer.APP, ct.get("clientAppId"));
        assertEquals("otherapp", ct.get("sa"));
        assertEquals("otherprovider", ct.get("serverProviderId"));
        assertEquals(Greeter.class.getName(), ct.get("ServiceInterface"));
        // The method tag carries the parameter types, so overloads stay distinct.
        assertEquals("hello(java.lang.String)", ct.get("rpc.methodName"));
        assertEquals("200", ct.get("irisResultCode"));
        assertEquals("OK", ct.get("irisResultMsg"));
        assertEquals(TestServer.APP, st.get("serverAppId"));
        assertEquals(TestServer.PROVIDER, st.get("serverProviderId"));
        assertEquals(TestServer.APP, st.get("ca"));
        // Tracer.addTag inside the provider's method
        assertEquals("ann", st.get("greeted"));
        assertNull(leftOnProviderThread);
    }

    @Test
    public void samplingOffReportsNoSpanAndLeavesNoContext() {
        // This metainfo flag turns sampling off. It is removed in `finally` so the later tests
        // sample again.
        AppRuntimeEnvironment.getMetainfo().put("span.trace.off", "true");
        try {
            RemoteInvocation inv = consume("hello", YyeyeTracingTest::call);
            assertEquals("0", inv.getAttribute("irisSampler"));
        } finally {
            AppRuntimeEnvironment.getMetainfo().remove("span.trace.off");
        }
        // Neither tracer reported anything.
        assertEquals(0, clientSpans.size() + serverSpans.size());
        assertNull("provider context left on its thread", leftOnProviderThread);
    }

    @Test
    public void failedCallsAreTaggedAsErrorsAndKeepTheirResult() {
        // `refuse` throws, so `call` answers 500 to the consumer.
        consume("refuse", YyeyeTracingTest::call);
        assertEquals("boom", tags(serverSpans.get(0)).get("irisResultMsg"));
        assertEquals("500", tags(clientSpans.get(0)).get("irisResultCode"));
        assertEquals("ERROR", tags(clientSpans.get(0)).get("irisResultMsg"));

        // no span was started: the after-plug-ins leave the real outcome alone
        ExecuteResult notFound = provide(new RemoteInvocation("hello", new Class<?>[] {String.class}, new Object[] {"x"}), null);
        // A null target fails with "Service not found" before any span is started.
        assertEquals("Service not found", notFound.getException().getMessage());
        InvokeResponse resp = InvokeResponse.get();
        resp.setResponse(new RPCResponse());
        resp.setAttribute("http.status_code", "500");
        // After-invoke with no matching before-invoke on a fresh request; it must report nothing,
        // so both lists still hold only the span from the first call.
        PluginManager.invoke(IAfterInvoke.class, InvokeRequest.get(), resp);
        assertEquals(1, clientSpans.size());
        assertEquals(1, serverSpans.size());
    }

    @Test
    public void aLaterPluginsRejectionArrivesAsItself() {
        ToolsHolder.setIris_tracer(server);
        // A plug-in manager with fixed lists: before-execute holds the tracing plug-in and then
        // the rejecting plug-in, found through `MwLocator`; after-execute holds only the tracing
        // plug-in.
        AbstractPluginManager manager = new AbstractPluginManager() {
            @Override
            protected List<IPlugin> lookupPlugins(Class<? extends IPlugin> clazz) {
                return clazz == IBeforeExecute.class ? Arrays.asList(new YyEyeBeforeExecute(), MwLocator.lookup(RejectItf.class))
                        : Arrays.<IPlugin>asList(new YyEyeAfterExecute());
            }
        };
        InvokeRequest req = InvokeRequest.get();
        // The execute plug-ins find the invocation under this request attribute.
        req.setAttribute("method_invocation", new RemoteInvocation("hello", new Class<?>[] {String.class}, new Object[] {"x"}));
        InvokeResponse resp = InvokeResponse.get();
        try {
            manager.invoke(IBeforeExecute.class, req, resp);
            fail("not rejected");
        } catch (PluginRuntimeException e) {
            assertEquals("rejected", e.getMessage());
        } finally {
            // After-execute still runs after the rejection and must finish the span the
            // before-plug-in started, giving exactly one server span.
            manager.invoke(IAfterExecute.class, req, resp);
        }
        assertEquals(1, serverSpans.size());
    }

    @Test
    public void mwClientFilterReportsAServerSpanForARequest() throws Exception {
        List<String> logged = new CopyOnWriteArrayList<>();
        // The filter's span is observed as the message logged under `brave.Tracer`'s logger, so a
        // handler collects those messages.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord r) {
                logged.add(r.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger log = Logger.getLogger(brave.Tracer.class.getName());
        // Logger level and the `appCode` property are saved here and restored in `finally`.
        Level level = log.getLevel();
        String appCode = System.getProperty("appCode");
        System.setProperty("appCode", TestServer.APP);
        // INFO lets the span message through to the handler.
        log.setLevel(Level.INFO);
        log.addHandler(handler);
        try {
            MockServletContext context = new MockServletContext();
            MwClientFilter filter = new MwClientFilter();
            filter.init(new MockFilterConfig(context));
            filter.doFilter(new MockHttpServletRequest(context, "GET", "/orders/7"), new MockHttpServletResponse(),
                    new MockFilterChain());
        } finally {
            log.removeHandler(handler);
            log.setLevel(level);
            if (appCode == null) {
                System.clearProperty("appCode");
            } else {
                System.setProperty("appCode", appCode);
            }
        }
        // Exactly one span, and its JSON shows a server span for the request path under the app's
        // service name.
        assertEquals(1, logged.size());
        assertTrue(logged.get(0), logged.get(0).contains("\"kind\":\"SERVER\"")
                && logged.get(0).contains("\"http.path\":\"/orders/7\"")
                && logged.get(0).contains("\"serviceName\":\"" + TestServer.APP + "\""));
    }

    @Test
    public void aTracerThatCouldNotBeBuiltSaysWhy() throws Exception {
        // fresh copies of ToolsHolder and the environment it reads: the tracer is first asked for before the middleware started
        ClassLoader parent = ToolsHolder.class.getClassLoader();
        List<String> fresh = Arrays.asList(ToolsHolder.class.getName(), AppRuntimeEnvironment.class.getName());
        // Defines the two listed classes again from their class files, so their static state
        // starts empty. Every other class goes to the parent.
        ClassLoader loader = new ClassLoader(parent) {
            @Override
            protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!fresh.contains(name)) {
                    return super.loadClass(name, resolve);
                } else if (findLoadedClass(name) != null) {
                    return findLoadedClass(name);
                }
                try {
                    byte[] b = StreamUtils.copyToByteArray(parent.getResourceAsStream(name.replace('.', '/') + ".class"));
                    return defineClass(name, b, 0, b.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        };
        try {
            // Calls the static getter on the fresh copy, whose environment has never been started.
            loader.loadClass(ToolsHolder.class.getName()).getMethod("getIris_tracer").invoke(null);
            fail("no tracer and no reason");
        } catch (InvocationTargetException e) {
            // Reflection wraps what the getter throws. The test requires the wrapped exception to
            // carry a `NullPointerException` as its own cause.
            assertTrue(String.valueOf(e.getCause()), e.getCause().getCause() instanceof NullPointerException);
        }
    }

    /**
     * Provider target: `hello` tags the current span and answers, and `refuse` always throws.
     */
    public static class Greeter {
        public String hello(String name) {
            Tracer.addTag("greeted", name);
            return "hi " + name;
        }

        public String refuse(String name) {
            throw new IllegalStateException("boom");
        }
    }

    /**
     * Names the implementation class by its binary name, with `$` for the nested class.
     */
    @Implement("com.galnovex.cloud.isolate.YyeyeTracingTest$Reject")
    public interface RejectItf extends IPlugin {
    }

    /** A later plug-in behind the same proxy as the middleware's own (e.g. a rate limiter's rejection). */
    public static class Reject implements RejectItf {
        @Override
        public void run(InvokeRequest req, InvokeResponse resp, InvokeChain chain) {
            // Status 429 with message "rejected"; the test expects this exact message to reach the
            // caller unchanged.
            throw new PluginRuntimeException(429, "rejected", "reject", true);
        }

        @Override
        public int order() {
            return 102;
        }

        @Override
        public String getPluginName() {
            return "reject";
        }
    }
}
