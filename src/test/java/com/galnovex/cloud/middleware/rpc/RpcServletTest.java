package com.galnovex.cloud.middleware.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galnovex.cloud.TestServer;
import com.galnovex.cloud.bean.RemoteCallInfo;
import com.galnovex.cloud.middleware.iris.ExecuteResult;
import com.galnovex.cloud.middleware.iris.RemoteInvocation;
import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.reqservice.IRemoteCallInfoManagerService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Remote calls served in a WAR by RpcInvokerServlet, which admits only services the registry knows.
 */
public class RpcServletTest {

    @Before
    public void appWithCalcBean() throws Exception {
        new ProviderCallTest().appWithCalcBean();
    }

    /** A JSON call of add(2, 3) posted to the servlet under the given service name. */
    static ExecuteResult callServlet(String service) throws Exception {
        RemoteInvocation invocation = ProviderCallTest.add(2, 3);
        invocation.addAttribute("ServiceInterface", CalcApi.class.getName());
        invocation.addAttribute("appId", TestServer.APP);
        invocation.addAttribute("providerId", TestServer.PROVIDER);
        invocation.addAttribute("RPCToken", TestServer.RPC_TOKEN);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        com.galnovex.cloud.middleware.rpc.transport.CodecAdapterFactory.getInstance().get(ProviderCallTest.JSON).encode(invocation, out);
        MockHttpServletRequest req = new MockHttpServletRequest("POST", "/demo/CloudRemoteCall/" + service + "/add");
        req.setContentType(ProviderCallTest.JSON);
        req.setContent(out.toByteArray());
        MockHttpServletResponse resp = new MockHttpServletResponse();
        new RpcInvokerServlet().service(req, resp);
        assertEquals(200, resp.getStatus());
        return com.galnovex.cloud.middleware.rpc.transport.CodecAdapterFactory.getInstance().get(ProviderCallTest.JSON)
                .decodeRemoteInvocationResult(new ByteArrayInputStream(resp.getContentAsByteArray()));
    }

    @Test
    public void servletServesKnownServicesByNameOrAliasAndRefusesOthers() throws Exception {
        // CalcApi is declared "DemoApp@demoprovider": this app, its provider id
        ExecuteResult byName = callServlet(CalcApi.class.getName());
        assertNull(byName.getException());
        assertEquals(5, byName.getValue());
        // an interface of this app under the default namespace, called by its alias (the bean's name);
        // its class name loads nowhere, so no other test sees it as an interface
        RemoteCallInfo aliased = new RemoteCallInfo();
        aliased.setAppCode(TestServer.APP);
        aliased.setClassName("demo.servlet.NotLoaded");
        aliased.setAlias("calc");
        MwLocator.lookup(IRemoteCallInfoManagerService.class).regRemoteCall(aliased);
        assertEquals(5, callServlet("calc").getValue());
        assertEquals("demo.NoSuchApi not found or not public .", callServlet("demo.NoSuchApi").getException().getMessage());
    }

    @Test
    public void filterAnswersAnotherHttpMethodWith405() throws Exception {
        assertEquals(405, ProviderCallTest.send("PUT", CalcApi.class.getName(), null, new byte[0]).getStatus());
    }
}
