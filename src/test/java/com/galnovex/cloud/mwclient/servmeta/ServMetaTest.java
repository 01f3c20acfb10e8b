package com.galnovex.cloud.mwclient.servmeta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.galnovex.cloud.TestServer;
import com.galnovex.cloud.auth.sdk.client.utils.codec.SignUtils;
import com.galnovex.cloud.middleware.iris.IProviderService;
import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.mwclient.servmeta.dto.ReferenceObj;
import com.galnovex.cloud.mwclient.servmeta.dto.RemoteClass;
import com.galnovex.cloud.mwclient.servmeta.dto.RemoteMethod;
import com.galnovex.cloud.mwclient.servmeta.utils.ServMetaUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ServMetaTest {

    static final BlockingQueue<String[]> UPLOADS = new LinkedBlockingQueue<>();
    static boolean listening;

    static Map<String, RemoteClass> scan() throws Exception {
        TestServer.startMiddleware();
        Map<String, RemoteClass> byName = new HashMap<>();
        for (RemoteClass rc : ServMetaUtils.scanServices("", TestServer.APP)) {
            byName.put(rc.getClassName(), rc);
        }
        return byName;
    }

    @Test
    public void interfaceIsDescribedWithItsMethodsAndReferencedClasses() throws Exception {
        Map<String, RemoteClass> scanned = scan();
        // the app code is written DemoApp: still this app's
        RemoteClass orders = scanned.get(OrderApi.class.getName());
        assertNotNull(scanned.keySet().toString(), orders);
        assertEquals("orders", orders.getName());
        assertEquals("Order service", orders.getNote());
        assertEquals(1, orders.getMethodList().size()); // internal() is ignored
        RemoteMethod place = orders.getMethodList().get(0);
        assertEquals("place(java.util.List,int)", place.getMethodName());
        assertEquals("Places an order", place.getNote());
        assertArrayEquals(new String[] {"java.util.List", "int"}, place.getParamsType());
        assertArrayEquals(new String[] {"lines", "args1"}, place.getParamsName());
        assertArrayEquals(new String[] {"order lines", "args1"}, place.getParamsDesc());
        assertEquals(OrderApi.Line.class.getName(), place.getGenerics()[1]);
        Map<String, ReferenceObj> refs = new HashMap<>();
        for (ReferenceObj ref : orders.getReferenceList()) {
            refs.put(ref.getClsssName(), ref);
        }
        assertTrue(refs.containsKey(OrderApi.Receipt.class.getName()));
        assertEquals(Arrays.asList("sku", "parts"), Arrays.asList(refs.get(OrderApi.Line.class.getName()).getFieldNames()));
        // a class named only in Line's Map<String, Part>
        assertEquals("code", refs.get(OrderApi.Part.class.getName()).getFieldNames()[0]);
    }

    @Test
    public void uploadIsSignedAndCarriesTheJson() throws Exception {
        TestServer.startMiddleware();
        synchronized (UPLOADS) {
            if (!listening) {
                TestServer.handle("/servmeta/servidl/auth/regserv", exchange -> {
                    UPLOADS.add(new String[] {exchange.getRequestURI().toString(),
                            exchange.getRequestHeaders().getFirst("YYCtoken"), TestServer.body(exchange)});
                    TestServer.reply(exchange, 200, "true");
                });
                listening = true;
            }
        }
        MwLocator.lookup(IProviderService.class).uploadServMeta();
        String[] upload = UPLOADS.poll(30, TimeUnit.SECONDS);
        assertNotNull("no upload", upload);
        assertTrue(upload[0], upload[0].startsWith("/servmeta/servidl/auth/regserv?servName=demoapp&profile=online"));
        assertTrue(upload[2], upload[2].startsWith("[{") && upload[2].contains("\"className\":\"" + OrderApi.class.getName()));
        DecodedJWT token = JWT.decode(upload[1]);
        assertEquals("demo-ak", token.getIssuer());
        assertEquals(TestServer.url() + "/servmeta/servidl/auth/regserv", token.getSubject());
        Algorithm.HMAC256(SignUtils.buildSignKey("demo-ak", "demo-as", String.valueOf(token.getIssuedAt().getTime()),
                token.getSubject())).verify(token);
    }
}
