package com.galnovex.cloud.auth.sdk.service.filter;

import static org.junit.Assert.assertEquals;

import com.galnovex.cloud.TestServer;
import com.galnovex.cloud.auth.sdk.service.utils.codec.SignUtils;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.HmacUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class SignVerifyFilterTest {

    private static final String SIGN_KEY = "sign-key-of-demo-ak";
    private static final String TS = String.valueOf(System.currentTimeMillis() / 600000 * 600000);
    private static final SignVerifyFilter FILTER = new SignVerifyFilter();

    @BeforeClass
    public static void signKeyServer() throws Exception {
        TestServer.handle("/i9/signkey", exchange -> {
            String form = TestServer.body(exchange);
            boolean known = form.contains("_yyc_accessKey=demo-ak") && form.contains("_yyc_accessTs=" + TS);
            TestServer.reply(exchange, 200, known ? "{\"status\":\"true\",\"data\":\"" + SIGN_KEY + "\",\"providerId\":\"p1\"}"
                    : "{\"status\":\"false\",\"msg\":\"unknown key\"}");
        });
        MockFilterConfig config = new MockFilterConfig();
        config.addInitParameter("accesscenter_sign_url", TestServer.url() + "/i9/signkey");
        FILTER.init(config);
    }

    /** The filter's answer: 0 when it let the request through, else the status it set. */
    private static int call(String signKey) throws Exception {
        MockHttpServletRequest req = new MockHttpServletRequest("GET", "/orders");
        req.addParameter("id", "42");
        Map<String, String[]> params = new HashMap<String, String[]>(req.getParameterMap());
        req.addHeader("_yyc_accessKey", "demo-ak");
        req.addHeader("_yyc_accessTs", TS);
        req.addHeader("_yyc_token", SignUtils.getToken(signKey, params));
        MockHttpServletResponse resp = new MockHttpServletResponse();
        MockFilterChain chain = new MockFilterChain();
        FILTER.doFilter(req, resp, chain);
        return chain.getRequest() != null ? 0 : resp.getStatus();
    }

    /** The filter's answer to the request, with a token over the text given, as the README's curl signs. */
    private static int call(MockHttpServletRequest req, String signed) throws Exception {
        req.addHeader("_yyc_accessKey", "demo-ak");
        req.addHeader("_yyc_accessTs", TS);
        req.addHeader("_yyc_token", Base64.encodeBase64String(HmacUtils.hmacSha256(SIGN_KEY, signed)));
        MockHttpServletResponse resp = new MockHttpServletResponse();
        MockFilterChain chain = new MockFilterChain();
        FILTER.doFilter(req, resp, chain);
        return chain.getRequest() != null ? 0 : resp.getStatus();
    }

    @Test
    public void theTokenCoversEachParameterAsSent() throws Exception {
        MockHttpServletRequest two = new MockHttpServletRequest("GET", "/orders");
        two.addParameter("b", "2");
        two.addParameter("a", "1");
        assertEquals(0, call(two, "a=1&b=2"));
        MockHttpServletRequest repeated = new MockHttpServletRequest("GET", "/orders");
        repeated.addParameter("a", "1", "2");
        assertEquals(0, call(repeated, "a=1&a=2"));
        MockHttpServletRequest merged = new MockHttpServletRequest("GET", "/orders");
        merged.addParameter("a", "1&b=2");
        assertEquals(400, call(merged, "a=1&b=2"));
        MockHttpServletRequest mergedRepeat = new MockHttpServletRequest("GET", "/orders");
        mergedRepeat.addParameter("a", "1&a=2");
        assertEquals(400, call(mergedRepeat, "a=1&a=2"));
    }

    @Test
    public void aCorrectlySignedRequestPassesAndAWrongOneIsRefused() throws Exception {
        assertEquals(0, call(SIGN_KEY));
        assertEquals("again, from the cached sign key", 0, call(SIGN_KEY));
        assertEquals(400, call("another-key"));
    }
}
