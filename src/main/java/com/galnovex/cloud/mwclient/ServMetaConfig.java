/*
 * Registers this application's REST metadata once at startup. The Spring configuration exposes an
 * eagerly created listener bean. On the first ContextRefreshedEvent, the listener scans
 * com.galnovex.cloud with the injected access key, secret and application name, sends the result
 * through ServMetaUtils.registService, and prints the HttpResult as JSON.
 */
package com.galnovex.cloud.mwclient;

import com.google.gson.Gson;
import com.galnovex.cloud.auth.sdk.client.utils.http.HttpResult;
import com.galnovex.cloud.servmeta.client.utils.ServMetaUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.ContextRefreshedEvent;

@Configuration
public class ServMetaConfig {
    @Value("${access.key}")
    private String accessKey;
    @Value("${access.secret}")
    private String accessSecret;
    @Value("${spring.application.name}")
    private String appName;

    @Bean
    @Lazy(false)
    public AppStartupListener appStartupListener() {
        return new AppStartupListener();
    }

    class AppStartupListener implements ApplicationListener<ContextRefreshedEvent> {
        @Override
        public void onApplicationEvent(ContextRefreshedEvent event) {
            // Refresh events can arrive more than once, for example for each context refresh. The
            // static flag lets only the first event in the JVM register.
            if(!INITED.getAndSet(true)) {
                HttpResult ret = ServMetaUtils.registService(accessKey,accessSecret,appName,"com.galnovex.cloud");
                System.out.println(GSON.toJson(ret));
            }
        }
    }
    private final static Gson GSON = new Gson();
    private static AtomicBoolean INITED = new AtomicBoolean(false);
}
