package com.galnovex.cloud.auth.sdk.service.filter;

import static org.junit.Assert.assertEquals;

import com.galnovex.cloud.TestServer;
import com.galnovex.cloud.auth.sdk.service.utils.codec.SignUtils;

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

    @Test
    public void aCorrectlySignedRequestPassesAndAWrongOneIsRefused() throws Exception {
        assertEquals(0, call(SIGN_KEY));
        assertEquals("again, from the cached sign key", 0, call(SIGN_KEY));
        assertEquals(400, call("another-key"));
    }
}
