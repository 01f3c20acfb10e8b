/*
 * Under BeanInitConditional, declares the post-processor that turns registered remote call entries
 * into proxy singletons and the holder that stores the application context in a static field.
 */
package com.galnovex.cloud.config;

import com.galnovex.cloud.conditions.BeanInitConditional;
import com.galnovex.cloud.middleware.AppSpringApplicationContextHolder;
import com.galnovex.cloud.middleware.rpc.RPCStubBeanFactoryPostProcessor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

@Configuration
@Conditional(BeanInitConditional.class)
public class MwConfiguration {

    @Bean
    @Lazy(false)
    public RPCStubBeanFactoryPostProcessor rpcStubBfpp() throws InstantiationException, IllegalAccessException, ClassNotFoundException {
       return new RPCStubBeanFactoryPostProcessor();
    }

    @Bean
    public AppSpringApplicationContextHolder saveApplicationContext()throws InstantiationException,IllegalAccessException, ClassNotFoundException{
        return new AppSpringApplicationContextHolder();
    }

}
