/*
 * Starts the discovery engine once against a Eureka-compatible handler on the test server that
 * records every request it gets, plus a sign-key handler that knows one access key. The tests then
 * check three things: what the instance registers, that the signed DELETE takes the instance out
 * of service only with a valid token, and how wide the accepted token time window is. The Eureka
 * client talks to the handler from its own threads, so the tests poll the shared EUREKA list
 * through await rather than reading it once.
 */
package com.galnovex.cloud.middleware.iris.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.galnovex.cloud.TestServer;
import com.galnovex.cloud.auth.sdk.client.utils.codec.SignUtils;
import com.galnovex.cloud.filter.rpc.impl.FilterDeleteMethod;
import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.middleware.iris.IDiscoveryEngine;
import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.mwclient.MwClientStartUp;
import com.galnovex.cloud.utils.sign.SignVerifyUtil;
import com.galnovex.cloud.utils.sign.ctx.SignVerifyThreadContextHolder;
import com.netflix.config.ConcurrentCompositeConfiguration;
import com.netflix.config.ConfigurationManager;

import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The instance's own Eureka client against a Eureka-compatible endpoint of the test server, and the
 * signed DELETE /CloudRemoteCall/ against an access centre there.
 */
public class OfflineTest {

    /**
     * Subject of every token built here; a token signed for URL + "other" is among the ones the
     * DELETE must refuse.
     */
    private static final String URL = "http://localhost/CloudRemoteCall/";
    /** "METHOD path?query YYCtoken-issuer body" of every request the Eureka endpoint got */
    private static final List<String> EUREKA = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Set at the end of setup, so a repeated call returns at once instead of registering the
     * handlers and starting the engine twice.
     */
    private static boolean started;

    @BeforeClass
    public static synchronized void startDiscovery() throws Exception {
        if (started) {
            return;
        }
        TestServer.startMiddleware();
        TestServer.handle("/i4-eureka/", exchange -> {
            String token = exchange.getRequestHeaders().getFirst("YYCtoken");
            // Each record is "METHOD URI issuer body"; the issuer is the text "null" when no
            // YYCtoken header came, which the registration test would catch as a wrong issuer.
            EUREKA.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + (token == null ? null : JWT.decode(token).getIssuer()) + " " + TestServer.body(exchange));
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            boolean get = "GET".equals(exchange.getRequestMethod());
            // POST (registration) gets 204 and everything else 200; only GET gets a body, an empty
            // application list for the client's registry fetch.
            TestServer.reply(exchange, "POST".equals(exchange.getRequestMethod()) ? 204 : 200, get
                    ? "{\"applications\":{\"versions__delta\":\"1\",\"apps__hashcode\":\"\",\"application\":[]}}" : "");
        });
        TestServer.handle("/i4-signkey", exchange -> {
            Map<String, String> form = new HashMap<>();
            // The form is split on '&' and each pair on its first '=' only, so a value may itself
            // contain '='; values are URL-decoded as UTF-8.
            for (String pair : TestServer.body(exchange).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
            // Only demo-ak is known. Its reply carries the sign key built from demo-as and the
            // timestamp and URL the caller sent, the same inputs token() uses, so tokens signed in
            // these tests match.
            boolean known = "demo-ak".equals(form.get("YYCaccessKey"));
            TestServer.reply(exchange, 200, known ? "{\"status\":\"true\",\"providerId\":\"demoprovider\",\"userCode\":\"demoapp\",\"data\":\""
                    + SignUtils.buildSignKey("demo-ak", "demo-as", form.get("YYCaccessTs"), form.get("YYCaccessUrl")) + "\"}"
                    : "{\"status\":\"false\"}");
        });
        // Both settings sit in the app metainfo and are put before SignVerifyUtil.init(), which
        // the third test re-runs after changing max_time_error.
        AppRuntimeEnvironment.getMetainfo().put("accesscenter_sign_url", TestServer.url() + "/i4-signkey");
        // With this value, the token issued two hours back is refused; without it, the third test
        // shows the same age accepted.
        AppRuntimeEnvironment.getMetainfo().put("max_time_error", "3600");
        SignVerifyUtil.init();
        // through Archaius, which copies the system properties once, when the first user (Hystrix, say) loads it
        ConcurrentCompositeConfiguration config = (ConcurrentCompositeConfiguration) ConfigurationManager.getConfigInstance();
        // The override layer of Archaius ranks above the copied system properties, so this service
        // URL wins whenever the client reads it.
        config.setOverrideProperty("eureka.serviceUrl.defaultZone", TestServer.url() + "/i4-eureka/");
        // the client re-reads its health check and re-registers every second
        config.setOverrideProperty("eureka.appinfo.replicate.interval", "1");
        // Started only after the overrides, so the client created here sees the test endpoint and
        // the one-second interval.
        MwLocator.lookup(IDiscoveryEngine.class).start();
        started = true;
    }

    @Test
    public void registersSignedUnderTheConsumersKeyWithTheMetadataConsumersRead() throws Exception {
        // The registration is a POST to the app name in upper case; the returned record includes
        // the JSON body checked below.
        String register = await("POST /i4-eureka/apps/DEMOAPP ");
        assertTrue(register, register.contains("\"vipAddress\":\"demoapp-demoprovider\""));
        assertTrue(register, register.contains("\"providerId\":\"demoprovider\""));
        assertTrue(register, register.contains("\"profile\":\"online\""));
        assertTrue(register, register.contains("\"server.ssl\":\"false\""));
        assertTrue(register, register.contains("\"all_iports\":\"[\\\""));
        // The list is copied before iterating because the client may append from its own threads;
        // every recorded request must carry a token issued by demo-ak.
        for (String request : new ArrayList<>(EUREKA)) {
            assertEquals(request, "demo-ak", request.split(" ")[2]);
        }
    }

    @Test
    public void onlyAValidTokenTakesTheInstanceOutOfServiceAndItStaysSo() throws Exception {
        // The inited flag is forced to true for this test and restored in finally, so later tests
        // see the value they started with.
        boolean inited = MwClientStartUp.isInited();
        MwClientStartUp.setInited(true);
        try {
            // Rounds down to a 10-minute boundary (for example 12:34:56 becomes 12:30:00); the
            // expired token is then exactly two hours (7,200,000 ms) before it.
            long tenMinutes = System.currentTimeMillis() / 600000 * 600000;
            String expiredTs = Long.toString(tenMinutes - 7200000);
            String expired = JWT.create().withIssuedAt(new Date(tenMinutes - 7200000)).withExpiresAt(new Date(tenMinutes - 7200000))
                    .withIssuer("demo-ak").withSubject(URL)
                    .sign(Algorithm.HMAC256(SignUtils.buildSignKey("demo-ak", "demo-as", expiredTs, URL)));
            // Four tokens that must fail: no token, a wrong secret, a subject URL that differs
            // from URL, and one two hours old.
            String[] bad = {null, SignUtils.getToken("demo-ak", "wrong-as", URI.create(URL)),
                    SignUtils.getToken("demo-ak", "demo-as", URI.create(URL + "other")), expired};
            for (String token : bad) {
                assertEquals("offline fail", delete(token));
                // A refused request leaves no verification context on the thread.
                assertNull(SignVerifyThreadContextHolder.get());
            }
            // None of the refused DELETEs may have reached the registry as an OUT_OF_SERVICE
            // status.
            assertTrue(EUREKA.toString(), !EUREKA.toString().contains("OUT_OF_SERVICE"));

            assertEquals("offline ok", delete(SignUtils.getToken("demo-ak", "demo-as", URI.create(URL))));
            // the verified request's context is left for the handler to read
            assertNotNull(SignVerifyThreadContextHolder.get());
            // the registry's own status of the instance, which a re-registration cannot change
            await("/status?value=OUT_OF_SERVICE");
            // the client re-registers with its own status, which the health check leaves out of service
            await("\"status\":\"OUT_OF_SERVICE\"");
        } finally {
            MwClientStartUp.setInited(inited);
        }
    }

    @Test
    public void withoutATimeSettingATokenIsAcceptedUpToADayLate() throws Exception {
        // Removing max_time_error and re-running init widens the window: two hours late passes,
        // two days (2 × 86,400,000 ms) late fails.
        AppRuntimeEnvironment.getMetainfo().remove("max_time_error");
        SignVerifyUtil.init();
        try {
            long tenMinutes = System.currentTimeMillis() / 600000 * 600000;
            assertTrue(SignVerifyUtil.verifyToken(request(token(tenMinutes - 7200000))));
            assertFalse(SignVerifyUtil.verifyToken(request(token(tenMinutes - 2 * 86400000L))));
        } finally {
            // Restores the one-hour setting and re-inits, so the other tests keep the window they
            // expect.
            AppRuntimeEnvironment.getMetainfo().put("max_time_error", "3600");
            SignVerifyUtil.init();
        }
    }

    /** A token of the app's key pair for URL, issued and expired at the given time */
    private static String token(long time) throws Exception {
        // Issue and expiry are the same instant, so whether the token passes depends only on the
        // verifier's time tolerance; the key is built from the same access key, secret, timestamp
        // text and URL as the sign-key handler's.
        return JWT.create().withIssuedAt(new Date(time)).withExpiresAt(new Date(time)).withIssuer("demo-ak").withSubject(URL)
                .sign(Algorithm.HMAC256(SignUtils.buildSignKey("demo-ak", "demo-as", Long.toString(time), URL)));
    }

    private static MockHttpServletRequest request(String token) {
        // The header is added only for a non-null token, so null stands for a request that carries
        // no token at all.
        MockHttpServletRequest req = new MockHttpServletRequest("DELETE", "/CloudRemoteCall/");
        if (token != null) {
            req.addHeader("YYCtoken", token);
        }
        return req;
    }

    private static String delete(String token) throws Exception {
        MockHttpServletResponse resp = new MockHttpServletResponse();
        // Runs the DELETE handler directly on mock servlet objects and returns the response body,
        // "offline ok" or "offline fail".
        new FilterDeleteMethod().doJob(request(token), resp);
        return resp.getContentAsString();
    }

    /**
     * Polls up to 100 times at 100 ms, about 10 seconds, for the first recorded request containing
     * part, copying the list each round since the client appends concurrently; on timeout the
     * error lists everything recorded.
     */
    private static String await(String part) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String request : new ArrayList<>(EUREKA)) {
                if (request.contains(part)) {
                    return request;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no Eureka request with " + part + " in " + EUREKA);
    }
}
