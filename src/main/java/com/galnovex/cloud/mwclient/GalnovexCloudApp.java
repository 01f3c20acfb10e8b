/*
 * Starts a Spring Boot application with Hibernate JPA and JPA repository auto-configuration
 * excluded. It registers with Eureka and scans this package for servlet components such as filters
 * and listeners.
 */
package com.galnovex.cloud.mwclient;

import java.net.UnknownHostException;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.data.jpa.JpaRepositoriesAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.cloud.netflix.eureka.EnableEurekaClient;

/**
 * Spring Boot Mw-Client Application
 */
@SpringBootApplication(exclude={
		HibernateJpaAutoConfiguration.class
		,JpaRepositoriesAutoConfiguration.class
	})
@ServletComponentScan
@EnableEurekaClient
public class GalnovexCloudApp {

	public static void main(String[] args) throws UnknownHostException {
		// The class itself is the configuration source, so component scanning starts from this
		// package.
		SpringApplication app = new SpringApplication(GalnovexCloudApp.class);

		app.run(args).getEnvironment();
	}
}
