package com.galnovex.cloud.auth.sdk.client;

import com.galnovex.cloud.auth.sdk.client.utils.codec.SignUtils;
import com.galnovex.cloud.auth.sdk.client.utils.http.HttpResult;

import java.nio.charset.StandardCharsets;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Sends requests signed with the application's key pair: the YYCtoken header carries the JWT of
 * the request URI, as PostMan signs them.
 */
public class AuthSDKClient {

    private final String accessKey;
    private final String accessSecret;

    public AuthSDKClient(String accessKey, String accessSecret) {
        this.accessKey = accessKey;
        this.accessSecret = accessSecret;
    }

    /**
     * Signs and executes the request; its status and body text, or a RuntimeException when it
     * could not be sent.
     */
    public HttpResult execute(HttpUriRequest request) {
        request.addHeader(AccessConstants.TOKEN_NAME, SignUtils.getToken(accessKey, accessSecret, request.getURI()));
        try (CloseableHttpClient client = HttpClients.createDefault();
                CloseableHttpResponse response = client.execute(request)) {
            String body = response.getEntity() == null ? null
                    : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            return new HttpResult(response.getStatusLine().getStatusCode(), body);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
