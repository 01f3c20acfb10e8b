package com.galnovex.cloud.initializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyString;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.galnovex.cloud.TestServer;
import com.galnovex.cloud.filter.ZoneFilter;
import com.galnovex.cloud.init.IrisBeanLoader;
import com.galnovex.cloud.middleware.AppSpringApplicationContextHolder;
import com.galnovex.cloud.middleware.rpc.RpcInvokerServlet;
import com.galnovex.cloud.mwclient.MwClientLoader;

import java.util.Arrays;
import java.util.Collections;

import javax.servlet.FilterRegistration;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletRegistration;

import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;

public class WarStartTest {

    @Test
    public void initializerRegistersTheRpcServletAndTheZoneFilter() throws Exception {
        TestServer.startMiddleware();
        ServletContext ctx = mock(ServletContext.class);
        ServletRegistration.Dynamic servlet = mock(ServletRegistration.Dynamic.class);
        FilterRegistration.Dynamic filter = mock(FilterRegistration.Dynamic.class);
        when(ctx.getContextPath()).thenReturn("/demo");
        when(ctx.addServlet(anyString(), eq(RpcInvokerServlet.class))).thenReturn(servlet);
        when(ctx.addFilter(anyString(), eq(ZoneFilter.class))).thenReturn(filter);

        new IrisSpringInitializer().onStartup(Collections.<Class<?>>emptySet(), ctx);

        verify(ctx).setInitParameter("contextClass", IrisBeanLoader.class.getName());
        verify(servlet).addMapping("/CloudRemoteCall/*");
        verify(filter).addMappingForUrlPatterns(any(), eq(false), eq("/*"));
    }

    @Test
    public void beanLoaderAddsTheIrisXmlWithAndWithoutAConfigLocation() {
        IrisBeanLoader loader = new IrisBeanLoader();
        assertTrue(Arrays.asList(loader.getConfigLocations()).contains("classpath*:/galnovex_iris_beaninit.xml"));
        loader.setConfigLocation("/WEB-INF/app.xml");
        assertEquals(Arrays.asList("/WEB-INF/app.xml", "classpath*:/galnovex_iris_beaninit.xml"), Arrays.asList(loader.getConfigLocations()));
    }

    @Test
    public void legacyListenerClosesTheBootContextWhenTheApplicationStops() throws Exception {
        TestServer.startMiddleware();
        if (System.getProperty("register_server") == null) {
            System.setProperty("register_server", TestServer.url());
        }
        MockServletContext ctx = new MockServletContext();
        ctx.addInitParameter("spring.application.name", TestServer.APP);
        ctx.addInitParameter("eureka.client.enabled", "false");
        ServletContextEvent event = new ServletContextEvent(ctx);
        MwClientLoader loader = new MwClientLoader();

        ApplicationContext running = AppSpringApplicationContextHolder.ctx;
        try {
            loader.contextInitialized(event);
            ConfigurableApplicationContext boot = (ConfigurableApplicationContext) ctx.getAttribute(
                    WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);
            assertTrue(boot.isActive());
            loader.contextDestroyed(event);
            assertFalse(boot.isActive());
        } finally {
            // the other tests' application context, which the booted one replaced
            AppSpringApplicationContextHolder.ctx = running;
        }
    }
}
