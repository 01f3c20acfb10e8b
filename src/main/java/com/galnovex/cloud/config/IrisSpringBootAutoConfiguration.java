/*
 * Auto-configuration for web applications only, ordered ahead of other auto-configurations.
 * Evaluating SpringBootInitConditional starts the middleware client before this class loads. The
 * class then scans the config package and registers the servlet-context initializer.
 */
package com.galnovex.cloud.config;

import com.galnovex.cloud.conditions.SpringBootInitConditional;
import com.galnovex.cloud.init.IrisSpringBootInitializer;

import org.springframework.boot.autoconfigure.AutoConfigureOrder;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;

@AutoConfigureOrder(Ordered.HIGHEST_PRECEDENCE)
@Configuration
@ConditionalOnWebApplication
@ComponentScan(basePackages = {"com.galnovex.cloud.config"})
@Conditional(SpringBootInitConditional.class)
public class IrisSpringBootAutoConfiguration {
    // Spring Boot calls this ServletContextInitializer bean while the embedded servlet container
    // starts.
    @Bean
    public IrisSpringBootInitializer irisIniter(){
        return new IrisSpringBootInitializer();
    }
}
