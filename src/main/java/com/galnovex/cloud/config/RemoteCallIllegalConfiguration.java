/*
 * Under BeanInitConditional, registers a refresh listener that does its work on the first
 * ContextRefreshedEvent only. That work marks the middleware client as inited, scans the refreshed
 * context with RemoteCallIllegalScan and asks the provider service to upload service metadata.
 */
package com.galnovex.cloud.config;

import com.galnovex.cloud.conditions.BeanInitConditional;
import com.galnovex.cloud.middleware.iris.IProviderService;
import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.mwclient.MwClientStartUp;
import com.galnovex.cloud.scan.RemoteCallIllegalScan;

import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ContextRefreshedEvent;

@Configuration
@Conditional(BeanInitConditional.class)
public class RemoteCallIllegalConfiguration {

    @Bean
    public AppStartupListener remoteCallIllegalAppStartupListener()throws InstantiationException,IllegalAccessException, ClassNotFoundException{
        return new AppStartupListener();
    }

    /**
     * Static, so one flag is shared by every listener instance and every context in this class
     * loader; later refreshes, including those of child contexts, do nothing.
     */
    static private AtomicBoolean INITED = new AtomicBoolean(false);

    class AppStartupListener implements ApplicationListener<ContextRefreshedEvent> {
        @Override
        public void onApplicationEvent(ContextRefreshedEvent contextRefreshedEvent) {
            // getAndSet flips the flag atomically, so only one event runs the block even if
            // refreshes arrive on several threads at once.
            if(!INITED.getAndSet(true)){
                MwClientStartUp.setInited(true);
                ApplicationContext context = contextRefreshedEvent.getApplicationContext();
                RemoteCallIllegalScan.scan(context);
                IProviderService providerService = MwLocator.lookup(IProviderService.class);
                providerService.uploadServMeta();
            }
        }
    }


}
