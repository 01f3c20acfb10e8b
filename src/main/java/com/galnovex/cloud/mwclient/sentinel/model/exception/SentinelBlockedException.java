/*
 * Unchecked exception that carries only a message, so it can be thrown without being declared in
 * method signatures.
 */
package com.galnovex.cloud.mwclient.sentinel.model.exception;

public class SentinelBlockedException extends RuntimeException {

    public SentinelBlockedException(String message) {
        super(message);
    }

}
