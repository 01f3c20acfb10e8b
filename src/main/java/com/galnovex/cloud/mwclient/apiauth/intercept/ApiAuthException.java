package com.galnovex.cloud.mwclient.apiauth.intercept;

/**
 * A call refused by the API auth check; the message starts with the HTTP-like status (401, 400).
 */
public class ApiAuthException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ApiAuthException(int status, String message) {
        super("[" + status + "] " + message);
    }
}
