/*
 * Checks the service-metadata clients. The newer scan must describe remote interfaces of the test
 * app with their notes, parameters and referenced classes, including cyclic ones and classes from
 * a foreign class loader. The upload must go to the registry endpoint with a JWT signed by
 * SignUtils. DigestUtil's HMAC and SHA-256 digests are checked, the latter under concurrency. The
 * older client's scan of LegacyServices must cover overloads, inherited and interface methods. The
 * upload test registers its HTTP handler once per JVM and receives requests through a shared
 * queue.
 */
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
import com.galnovex.cloud.mwclient.servmeta.utils.DigestUtil;
import com.galnovex.cloud.mwclient.servmeta.utils.ServMetaUtils;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtNewMethod;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.HmacUtils;
import org.apache.commons.lang3.StringUtils;
import org.junit.Test;

public class ServMetaTest {

    /**
     * Filled by the registry handler with the request URI, the YYCtoken header and the body, in
     * that order; the test thread polls it.
     */
    static final BlockingQueue<String[]> UPLOADS = new LinkedBlockingQueue<>();
    /**
     * Static, so the handler on TestServer is registered only once per JVM even if the upload test
     * runs again.
     */
    static boolean listening;

    static Map<String, RemoteClass> scan() throws Exception {
        TestServer.startMiddleware();
        Map<String, RemoteClass> byName = new HashMap<>();
        // An empty package prefix with the app code, keyed by class name so the tests can look
        // services up.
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
        // The failure message lists the scanned class names.
        assertNotNull(scanned.keySet().toString(), orders);
        assertEquals("orders", orders.getName());
        assertEquals("Order service", orders.getNote());
        assertEquals(1, orders.getMethodList().size()); // internal() is ignored
        RemoteMethod place = orders.getMethodList().get(0);
        // The method name uses erased parameter types, so List<Line> appears as java.util.List.
        assertEquals("place(java.util.List,int)", place.getMethodName());
        assertEquals("Places an order", place.getNote());
        assertArrayEquals(new String[] {"java.util.List", "int"}, place.getParamsType());
        assertArrayEquals(new String[] {"lines", "args1"}, place.getParamsName());
        assertArrayEquals(new String[] {"order lines", "args1"}, place.getParamsDesc());
        // Index 1 is expected to hold Line, the element type of the lines parameter.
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
        // Guards the check-and-set of listening so two threads cannot both register the handler.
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
        // Waits up to 30 s, since the upload may arrive on another thread; poll returns null on
        // timeout, which the next assertion reports.
        String[] upload = UPLOADS.poll(30, TimeUnit.SECONDS);
        assertNotNull("no upload", upload);
        // The query must carry the lowercase service name demoapp and the profile online.
        assertTrue(upload[0], upload[0].startsWith("/servmeta/servidl/auth/regserv?servName=demoapp&profile=online"));
        assertTrue(upload[2], upload[2].startsWith("[{") && upload[2].contains("\"className\":\"" + OrderApi.class.getName()));
        // Decoding does not check the signature; the verify call below does, and it throws on a
        // mismatch.
        DecodedJWT token = JWT.decode(upload[1]);
        assertEquals("demo-ak", token.getIssuer());
        assertEquals(TestServer.url() + "/servmeta/servidl/auth/regserv", token.getSubject());
        // Rebuilds the key from the access key, the secret, the issued-at time in milliseconds and
        // the subject URL, which the client must have used when signing.
        Algorithm.HMAC256(SignUtils.buildSignKey("demo-ak", "demo-as", String.valueOf(token.getIssuedAt().getTime()),
                token.getSubject())).verify(token);
    }

    /**
     * Sorted so that assertions do not depend on the scan's order.
     */
    static List<String> referenceNames(RemoteClass rc) {
        List<String> names = new ArrayList<>();
        for (ReferenceObj ref : rc.getReferenceList()) {
            names.add(ref.getClsssName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void classesReferringToEachOtherAndClassesTheClassPoolCannotSeeAreDescribed() throws Exception {
        TestServer.startMiddleware();
        RemoteClass graph = ServMetaUtils.parseInterface(GraphApi.class, new HashSet<String>());
        // Node and Edge refer to each other, yet each must appear, sorted Edge then Node.
        assertEquals(Arrays.asList(GraphApi.Edge.class.getName(), GraphApi.Node.class.getName()), referenceNames(graph));

        // an interface defined by a class loader of its own, which the class pool does not search
        ClassPool own = new ClassPool(true);
        CtClass api = own.makeInterface("com.galnovex.cloud.mwclient.servmeta.GeneratedApi");
        api.addMethod(CtNewMethod.abstractMethod(CtClass.intType, "twice", new CtClass[] {CtClass.intType}, null, api));
        File dir = Files.createTempDirectory("servmeta").toFile();
        api.writeFile(dir.getPath());
        Class<?> generated = new URLClassLoader(new URL[] {dir.toURI().toURL()}).loadClass(api.getName());
        RemoteMethod twice = ServMetaUtils.parseInterface(generated, new HashSet<String>()).getMethodList().get(0);
        assertArrayEquals(new String[] {"args0"}, twice.getParamsName());
    }

    @Test
    public void hmacDigestIsKeyedWithTheAppsAccessSecret() throws Exception {
        TestServer.startMiddleware();
        // Expects the Base64 HMAC-SHA256 of "[]" keyed with "demo-as".
        assertEquals(Base64.encodeBase64String(HmacUtils.hmacSha256("demo-as", "[]")), DigestUtil.getHMAC256Digest("[]"));
    }

    @Test
    public void sha256DigestsTakenAtOnceAreRight() throws Exception {
        // 20000 repeats give a 160000-character text; 200 tasks on 4 threads must all match the
        // digest computed once on this thread.
        String text = StringUtils.repeat("servmeta", 20000);
        String expected = Hex.encodeHexString(MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")));
        ExecutorService threads = Executors.newFixedThreadPool(4);
        try {
            List<Future<String>> digests = new ArrayList<>();
            for (int i = 0; i < 200; i++) {
                digests.add(threads.submit(() -> DigestUtil.getSHA256Digest(text)));
            }
            for (Future<String> digest : digests) {
                assertEquals(expected, digest.get());
            }
        } finally {
            threads.shutdown();
        }
    }

    @Test
    public void olderClientDescribesOverloadsInheritedAndInterfaceMethods() {
        Map<String, RemoteClass> scanned = new HashMap<>();
        // The older client scans this package with an empty second argument.
        for (RemoteClass rc : com.galnovex.cloud.servmeta.client.utils.ServMetaUtils.scanServices(getClass().getPackage().getName(), "")) {
            scanned.put(rc.getClassName(), rc);
        }
        Map<String, RemoteMethod> methods = new HashMap<>();
        for (RemoteMethod method : scanned.get(LegacyServices.Orders.class.getName()).getMethodList()) {
            // Keying by name and parameter count separates the overloads: find/1 and find/2.
            methods.put(method.getMethodName() + "/" + method.getParamsType().length, method);
        }
        assertArrayEquals(new String[] {"owner"}, methods.get("find/1").getParamsName());
        // The class mapping /legacy and the method mapping /orders join into one URL.
        assertArrayEquals(new String[] {"/legacy/orders"}, methods.get("find/1").getMappingUrl());
        assertArrayEquals(new String[] {"owner", "page"}, methods.get("find/2").getParamsName());
        assertArrayEquals(new String[] {"region"}, methods.get("status/1").getParamsName());
        assertArrayEquals(new String[] {null, GraphApi.class.getName(), OrderApi.Part.class.getName(), "java.util.Map"},
                methods.get("shapes/3").getGenerics());
        List<String> refs = referenceNames(scanned.get(LegacyServices.Orders.class.getName()));
        // Node and Edge are reachable from more than one method, yet each must be listed exactly
        // once.
        assertEquals(refs.toString(), 1, Collections.frequency(refs, GraphApi.Node.class.getName()));
        assertEquals(refs.toString(), 1, Collections.frequency(refs, GraphApi.Edge.class.getName()));
        RemoteMethod ping = scanned.get(LegacyServices.Ping.class.getName()).getMethodList().get(0);
        // An interface method gets the "args0" fallback name.
        assertArrayEquals(new String[] {"args0"}, ping.getParamsName());
        assertArrayEquals(new String[] {"/ping"}, ping.getMappingUrl());
    }
}
