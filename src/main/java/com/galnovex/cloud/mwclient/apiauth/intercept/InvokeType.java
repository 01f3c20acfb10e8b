package com.galnovex.cloud.mwclient.apiauth.intercept;

/**
 * How the checked call came in.
 */
public enum InvokeType {
    SPRING_REMOTE
}
