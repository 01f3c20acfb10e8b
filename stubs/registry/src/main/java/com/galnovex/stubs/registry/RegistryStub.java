package com.galnovex.stubs.registry;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.netflix.eureka.server.EnableEurekaServer;

/**
 * Stand-in for the outside servers that the middleware client calls, all on one loopback port:
 * a real Eureka server at /eureka/, the servmeta server, the access centre and the config centre.
 */
@SpringBootApplication
@EnableEurekaServer
public class RegistryStub {

    public static void main(String[] args) {
        SpringApplication.run(RegistryStub.class, args);
    }
}
