package com.galnovex.cloud.auth.sdk.client.utils.http;

/**
 * The answer to a request sent by AuthSDKClient: HTTP status and body text.
 */
public class HttpResult {

    private int statusCode;
    private String responseString;

    public HttpResult(int statusCode, String responseString) {
        this.statusCode = statusCode;
        this.responseString = responseString;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseString() {
        return responseString;
    }
}
