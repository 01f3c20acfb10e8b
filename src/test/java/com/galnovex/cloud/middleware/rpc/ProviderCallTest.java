/*
 * Drives the provider side by posting encoded RemoteInvocations straight into RpcExecutorFilter
 * through mock servlet objects; before each test it installs a web context holding the calc and
 * text beans. call adds the attributes a consumer sends, encodes with the codec of the content
 * type, and decodes the answer with the codec the response names. The tests cover Hessian and JSON
 * values, which parameter types decoding accepts, ESB JSON strings, declared exceptions, unknown
 * services or instances, and the ping.
 */
package com.galnovex.cloud.middleware.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galnovex.cloud.TestServer;
import com.galnovex.cloud.filter.rpc.RpcExecutorFilter;
import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.middleware.iris.ExecuteResult;
import com.galnovex.cloud.middleware.iris.RemoteInvocation;
import com.galnovex.cloud.middleware.rpc.transport.CodecAdapterFactory;
import com.galnovex.cloud.middleware.rpc.transport.ICodecAdapter;
import com.galnovex.cloud.middleware.rpc.transport.impl.JacksonCodecAdapter;
import com.galnovex.cloud.middleware.rpc.transport.impl.esb.EsbJacksonCodecAdapter;
import com.galnovex.cloud.plugin.InvokeRequest;
import com.galnovex.cloud.plugin.InvokeResponse;
import com.galnovex.cloud.utils.IrisExceptionProcessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.GenericWebApplicationContext;

/**
 * Remote calls served through the filter: codec, ProviderServiceImpl, RemoteCallExecutor, the bean.
 */
public class ProviderCallTest {

    /** A second remote interface of the app, with a String and a nested generic parameter. */
    @RemoteCall("DemoApp@demoprovider")
    public interface TextApi {

        String echo(String text);

        /**
         * A nested generic parameter: each row must be read as Map<String, Integer> for the values
         * to sum.
         */
        int total(List<Map<String, Integer>> rows);

        class Impl implements TextApi {
            public String echo(String text) {
                return text;
            }

            public int total(List<Map<String, Integer>> rows) {
                int n = 0;
                for (Map<String, Integer> row : rows) {
                    for (Integer value : row.values()) {
                        n += value;
                    }
                }
                return n;
            }
        }
    }

    /** A value that no remote interface takes. */
    static class Note implements Serializable {
        public String text;
    }

    /**
     * These content types also serve as the keys CodecAdapterFactory.get selects codecs by.
     */
    static final String HESSIAN = "application/octet-stream";
    static final String JSON = "application/json;charset=UTF-8";

    @Before
    public void appWithCalcBean() throws Exception {
        TestServer.startMiddleware();
        MockServletContext sc = new MockServletContext();
        GenericWebApplicationContext ctx = new GenericWebApplicationContext(sc);
        ctx.getBeanFactory().registerSingleton("calc", new CalcApi.Impl());
        ctx.getBeanFactory().registerSingleton("text", new TextApi.Impl());
        // Refreshed before being published, so the filter never sees an unrefreshed context.
        ctx.refresh();
        // The root-context attribute is where the web application context lookups find it, and the
        // servlet context is made the app's own.
        sc.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, ctx);
        AppRuntimeEnvironment.setServlet_context(sc);
    }

    static MockHttpServletResponse send(String method, String service, String contentType, byte[] body) throws Exception {
        // The path carries the service name and a trailing segment m; call also puts the service
        // into the invocation's attributes.
        MockHttpServletRequest req = new MockHttpServletRequest(method, "/CloudRemoteCall/" + service + "/m");
        req.setContentType(contentType);
        req.setContent(body);
        MockHttpServletResponse resp = new MockHttpServletResponse();
        new RpcExecutorFilter().doFilter(req, resp, new MockFilterChain());
        return resp;
    }

    /** Posts the invocation as the consumer sends it and decodes the answer by its content type. */
    static ExecuteResult call(String service, String proto, RemoteInvocation invocation) throws Exception {
        // Modifies the given invocation, so reusing one (divide in the exception test) writes the
        // same attributes again.
        invocation.addAttribute("ServiceInterface", service);
        invocation.addAttribute("appId", TestServer.APP);
        invocation.addAttribute("providerId", TestServer.PROVIDER);
        invocation.addAttribute("RPCToken", TestServer.RPC_TOKEN);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CodecAdapterFactory.getInstance().get(proto).encode(invocation, out);
        MockHttpServletResponse resp = send("POST", service, proto, out.toByteArray());
        assertEquals(200, resp.getStatus());
        // The provider must answer with the same content type it was asked in, and that type
        // selects the decoding codec.
        assertEquals(proto, resp.getContentType());
        ICodecAdapter codec = CodecAdapterFactory.getInstance().get(resp.getContentType());
        return codec.decodeRemoteInvocationResult(new ByteArrayInputStream(resp.getContentAsByteArray()));
    }

    static RemoteInvocation add(int a, int b) {
        // Declared types int, int with boxed arguments, so add(2, 3) gives 5.
        return new RemoteInvocation("add", new Class<?>[] {int.class, int.class}, new Object[] {a, b});
    }

    @Test
    public void hessianCallReturnsTheValue() throws Exception {
        ExecuteResult result = call(CalcApi.class.getName(), HESSIAN, add(2, 3));
        assertNull(result.getException());
        assertEquals(5, result.getValue());
    }

    @Test
    public void jsonCallsReturnTheValue() throws Exception {
        assertEquals(9, call(CalcApi.class.getName(), JSON, add(4, 5)).getValue());
        // a generic list parameter is read as its element type
        CalcApi.Item item = new CalcApi.Item();
        item.qty = 7;
        // Only List.class is declared; 7 + 7 = 14 shows each element arrived as an Item with its
        // qty.
        RemoteInvocation count = new RemoteInvocation("count", new Class<?>[] {List.class},
                new Object[] {java.util.Arrays.asList(item, item)});
        assertEquals(14, call(CalcApi.class.getName(), JSON, count).getValue());
        // and a list of maps as a list of maps of the declared types
        Map<String, Integer> row = new HashMap<>();
        row.put("a", 1);
        row.put("b", 2);
        // Rows {a=1, b=2} and {c=3} give 1 + 2 + 3 = 6.
        RemoteInvocation total = new RemoteInvocation("total", new Class<?>[] {List.class},
                new Object[] {Arrays.asList(row, Collections.singletonMap("c", 3))});
        ExecuteResult result = call(TextApi.class.getName(), JSON, total);
        assertNull(result.getException());
        assertEquals(6, result.getValue());
    }

    /** The invocation a request body is read as, through the codec of the content type. */
    static RemoteInvocation decode(ICodecAdapter codec, byte[] body) {
        return codec.decodeRemoteInvocation(new ByteArrayInputStream(body));
    }

    @Test
    public void requestsAreReadIntoTheParameterTypesOfTheRemoteInterfaceOnly() throws Exception {
        // JSON: a parameter type the interface's method does not declare is refused
        String json = "{\"methodName\":\"add\",\"parameterTypes\":[\"int\",\"java.lang.StringBuilder\"],\"arguments\":[2,\"3\"],"
                + "\"attributes\":{\"ServiceInterface\":\"" + CalcApi.class.getName() + "\"}}";
        try {
            decode(CodecAdapterFactory.getInstance().get(JSON), json.getBytes(StandardCharsets.UTF_8));
            fail("read as " + StringBuilder.class);
        } catch (RuntimeException e) {
            assertEquals("java.lang.StringBuilder is no parameter type of " + CalcApi.class.getName() + ".add", e.getMessage());
        }
        // so are such types named in the attributes, in the JSON and in the ESB JSON codec
        RemoteInvocation named = new RemoteInvocation("add", null, null);
        named.addAttribute("ServiceInterface", CalcApi.class.getName());
        named.addAttribute("param_types", "[\"int\",\"java.lang.StringBuilder\"]");
        named.addAttribute("arguments", "[\"2\",\"\\\"3\\\"\"]");
        for (ICodecAdapter codec : new ICodecAdapter[] {new JacksonCodecAdapter(), new EsbJacksonCodecAdapter()}) {
            try {
                codec.processTypeTransform(named);
                fail("read as " + StringBuilder.class);
            } catch (ClassNotFoundException e) {
                assertEquals("java.lang.StringBuilder is no parameter type of " + CalcApi.class.getName() + ".add", e.getMessage());
            }
        }
        // Hessian: a class that no remote interface takes is read as a map, the declared ones as sent
        CalcApi.Item item = new CalcApi.Item();
        item.qty = 7;
        Note note = new Note();
        note.text = "x";
        RemoteInvocation count = new RemoteInvocation("count", new Class<?>[] {List.class}, new Object[] {Arrays.asList(item)});
        // No remote interface declares Note, so Hessian reads this attribute back as the field map
        // {text=x}, while count's List<Item> argument keeps its Item elements.
        count.addAttribute("note", note);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ICodecAdapter hessian = CodecAdapterFactory.getInstance().get(HESSIAN);
        hessian.encode(count, out);
        RemoteInvocation read = decode(hessian, out.toByteArray());
        assertEquals(7, ((CalcApi.Item) ((List<?>) read.getArguments()[0]).get(0)).qty);
        assertEquals(Collections.singletonMap("text", "x"), read.getAttribute("note"));
    }

    @Test
    public void esbJsonStringArgumentsArriveAsSent() throws Exception {
        // The JSON string holds an escaped quote, an escaped backslash and an escaped newline;
        // each must arrive as that single character, not escaped twice.
        String json = "{\"methodName\":\"echo\",\"parameterTypes\":[\"java.lang.String\"],\"arguments\":[\"say \\\"hi\\\"\\\\\\n\"],"
                + "\"attributes\":{\"ServiceInterface\":\"" + TextApi.class.getName() + "\"}}";
        EsbJacksonCodecAdapter esb = new EsbJacksonCodecAdapter();
        RemoteInvocation echo = decode(esb, json.getBytes(StandardCharsets.UTF_8));
        // processTypeTransform runs after decoding and must leave the already-read String argument
        // as it is.
        esb.processTypeTransform(echo);
        assertEquals("say \"hi\"\\\n", echo.getArguments()[0]);
    }

    @Test
    public void declaredExceptionReachesTheCaller() throws Exception {
        RemoteInvocation divide = new RemoteInvocation("divide", new Class<?>[] {int.class, int.class}, new Object[] {1, 0});
        ExecuteResult result = call(CalcApi.class.getName(), HESSIAN, divide);
        InvokeRequest request = new InvokeRequest();
        // Wraps the result in the request and response the consumer pipeline holds, so
        // IrisExceptionProcessor can rethrow it; in Hessian the exception keeps its class.
        request.setRequest(new RPCRequest(CalcApi.class.getName(), "demoapp", "demoprovider", "", null, divide));
        InvokeResponse response = new InvokeResponse();
        response.setResponse(new RPCResponse(result, 200));
        try {
            IrisExceptionProcessor.ProcessException(request, response, null);
            fail("no exception");
        } catch (CalcApi.CalcException e) {
            assertEquals("division by zero", e.getMessage());
        }
        // in JSON the exception is read back (its class is not carried) with its message
        Throwable json = call(CalcApi.class.getName(), JSON, divide).getException();
        assertEquals("division by zero", json.getMessage());
    }

    @Test
    public void unknownServiceOrInstanceIsAnErrorResult() throws Exception {
        // An interface name with no matching bean gives an error result rather than a failed HTTP
        // status, since call checks for 200.
        Throwable notFound = call("demo.NoSuchApi", HESSIAN, add(1, 1)).getException();
        assertEquals("Service not found", notFound.getMessage());
        RemoteInvocation other = add(1, 1);
        // The requested instance has profile test while this one runs online, so the provider
        // refuses the call.
        other.addAttribute("rpc.destInst", "demoapp@demoprovider@test");
        Throwable mismatch = call(CalcApi.class.getName(), HESSIAN, other).getException();
        assertTrue(mismatch.getMessage(), mismatch.getMessage().startsWith("Invoke target mismatch"));
    }

    @Test
    public void pingAnswersOkWithTheInstance() throws Exception {
        // A GET with no service and an empty body is the ping: it answers ok and names this
        // instance as app@provider@profile in rpc.destInst.
        MockHttpServletResponse resp = send("GET", "", null, new byte[0]);
        assertEquals(200, resp.getStatus());
        assertEquals("ok", resp.getContentAsString());
        assertEquals("demoapp@demoprovider@online", resp.getHeader("rpc.destInst"));
    }
}
