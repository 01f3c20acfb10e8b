package com.galnovex.stubs.registry;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.auth0.jwt.interfaces.Verification;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Calendar;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the servmeta server's app table and its YYCtoken check. The data file holds
 * {@code <appId>.providerId}, {@code .accessKey}, {@code .accessSecret} and {@code .domains}; it is
 * read on every call, so edits need no restart.
 */
@Component
public class Apps {
    private static final Logger LOG = LoggerFactory.getLogger(Apps.class);
    private static final long LEEWAY_SECONDS = 24 * 3600L;

    @Value("${registry.apps:apps.properties}")
    private String appsFile;

    private Properties load() {
        Properties props = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(appsFile), StandardCharsets.UTF_8)) {
            props.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read apps file " + appsFile, e);
        }
        return props;
    }

    /** One field of an app, or null for an unknown app. */
    public String get(String appId, String field) {
        return load().getProperty(appId + "." + field);
    }

    /** The id of the app that owns the access key, or null. */
    public String appIdByAccessKey(String accessKey) {
        Properties props = load();
        for (String name : props.stringPropertyNames()) {
            if (name.endsWith(".accessKey") && props.getProperty(name).equals(accessKey)) {
                return name.substring(0, name.length() - ".accessKey".length());
            }
        }
        return null;
    }

    /** Base64(SHA-256(UTF8(ak + as + ts + url))), trailing slashes of the url dropped, as the client SDK signs. */
    public static String signKey(String accessKey, String accessSecret, String accessTs, String url) {
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        try {
            byte[] text = (accessKey + accessSecret + accessTs + url).getBytes(StandardCharsets.UTF_8);
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(text));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The RPC token handed to an app: fixed by app id and secret, so it outlives restarts. Null for an unknown app. */
    public String rpcToken(String appId) {
        String secret = get(appId, "accessSecret");
        if (secret == null) {
            return null;
        }
        return UUID.nameUUIDFromBytes((appId + ":" + secret).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    /**
     * Checks the YYCtoken header as the service-side verifier does: iat on a whole 10 minutes,
     * issuer a known access key, HS256 with the sign key of (ak, as, iat millis, request URL),
     * subject the request URL, the request parameters as claims, iat and exp within a day.
     * Returns the caller's app id, or null.
     */
    public String verify(HttpServletRequest req) {
        String token = req.getHeader("YYCtoken");
        if (token == null) {
            return null;
        }
        try {
            DecodedJWT jwt = JWT.decode(token);
            long ts = jwt.getIssuedAt().getTime();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(ts);
            String appId = appIdByAccessKey(jwt.getIssuer());
            if (ts % 60000 != 0 || cal.get(Calendar.MINUTE) % 10 != 0 || appId == null) {
                return null;
            }
            String url = req.getRequestURL().toString();
            String key = signKey(jwt.getIssuer(), get(appId, "accessSecret"), Long.toString(ts), url);
            Verification verification = JWT.require(Algorithm.HMAC256(key)).withIssuer(jwt.getIssuer()).withSubject(url)
                    .acceptIssuedAt(LEEWAY_SECONDS).acceptExpiresAt(LEEWAY_SECONDS);
            for (Map.Entry<String, String[]> e : req.getParameterMap().entrySet()) {
                String[] values = e.getValue();
                if ("YYCtoken".equals(e.getKey()) || values.length == 0) {
                    continue;
                }
                if (values.length == 1) {
                    verification.withClaim(e.getKey(), values[0]);
                } else {
                    verification.withArrayClaim(e.getKey(), values);
                }
            }
            verification.build().verify(token);
            return appId;
        } catch (Exception e) {
            LOG.info("YYCtoken rejected for {}: {}", req.getRequestURL(), e.toString());
            return null;
        }
    }
}
