/*
 * Declares the configuration that MwClientLoader hands to Spring Boot inside an external servlet
 * container. Besides the JPA classes, it excludes DataSource, DispatcherServlet and Web MVC
 * auto-configuration, so no data source or dispatcher servlet is set up automatically. It scans
 * both Spring's packages and this one for servlet components, and it registers with Eureka.
 */
package com.galnovex.cloud.mwclient;

import java.net.UnknownHostException;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.data.jpa.JpaRepositoriesAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.boot.autoconfigure.web.DispatcherServletAutoConfiguration;
import org.springframework.boot.autoconfigure.web.WebMvcAutoConfiguration;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.cloud.netflix.eureka.EnableEurekaClient;

/**
 * Spring Boot Mw-Client Application
 */
@SpringBootApplication(exclude={
		HibernateJpaAutoConfiguration.class
		,DataSourceAutoConfiguration.class
		,DispatcherServletAutoConfiguration.class
		,JpaRepositoriesAutoConfiguration.class
		,WebMvcAutoConfiguration.class
	})
@ServletComponentScan(basePackages= {"org.springframework","com.galnovex.cloud.mwclient"})
@EnableEurekaClient
public class LegacyApp {

	public static void main(String[] args) throws UnknownHostException {
		SpringApplication app = new SpringApplication(LegacyApp.class);
        // MwClientLoader builds its own application from this class rather than calling this
        // method.
        app.run(args).getEnvironment();
	}
}
