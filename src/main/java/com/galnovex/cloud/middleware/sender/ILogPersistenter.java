/*
 * The contract for a message sink: start-up, synchronous and asynchronous sending, and shutdown.
 */
package com.galnovex.cloud.middleware.sender;

/**
 * @Classname ILogPersistenter
 *
 */
public interface ILogPersistenter {

    void init();

    void send(String message);

    void asynchronousSend(String message);

    void close();


}
