/*
 * Replaces a servlet container's standard root-context startup with a Spring Boot run.
 * initWebApplicationContext saves the contextConfigLocation value and points that parameter at
 * LegacyApp. It then builds the application from LegacyApp, using the custom banner and the
 * context class chosen by determineContextClass, and an initializer loads the saved XML files
 * before refresh. The resulting context is published as the root web context and is closed when
 * the web application stops.
 */
package com.galnovex.cloud.mwclient;

import javax.servlet.ServletContext;

import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.legacy.context.web.AnnotationConfigNonEmbeddedWebApplicationContext;
import org.springframework.context.ApplicationContextException;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.GenericWebApplicationContext;

public class MwClientLoader extends ContextLoaderListener {

	/** Used to split multiple values in an init-param attribute */
	private static final String INIT_PARAM_DELIMITERS = ",; \t\n";

	/** The Boot-created root context; the inherited ContextLoader never holds it, so it is closed here. */
	private ConfigurableApplicationContext bootContext;

	@Override
	public WebApplicationContext initWebApplicationContext(ServletContext servletContext) {

		// Captured before the parameter is overwritten below, and kept final so the initializer
		// can still read the original XML locations when it runs.
		final String configLocationParam = servletContext.getInitParameter(ContextLoader.CONFIG_LOCATION_PARAM);

		// 改令spring boot启动我们的类
		servletContext.setInitParameter(ContextLoader.CONFIG_LOCATION_PARAM, LegacyApp.class.getName());

		// The class name contains no comma, semicolon or whitespace, so tokenizing yields a single
		// source, com.galnovex.cloud.mwclient.LegacyApp.
		SpringApplicationBuilder builder = new SpringApplicationBuilder((Object[]) StringUtils.tokenizeToStringArray(LegacyApp.class.getName(), INIT_PARAM_DELIMITERS))
				.banner(GalnovexCloudBanner.get());

		// The chosen class must implement ConfigurableApplicationContext and be a
		// GenericWebApplicationContext for the initializer below to apply to it.
		Class<? extends ConfigurableApplicationContext> contextClass = (Class<? extends ConfigurableApplicationContext>) determineContextClass(servletContext);
		builder.contextClass(contextClass);

		// 将contextConfigLocation中配置的xml内容加载进来
		builder.initializers(new ApplicationContextInitializer<GenericWebApplicationContext>() {
			@Override
			public void initialize(GenericWebApplicationContext applicationContext) {
				DefaultListableBeanFactory bf = (DefaultListableBeanFactory) applicationContext.getBeanFactory();
				XmlBeanDefinitionReader bdr = new XmlBeanDefinitionReader(bf);
				if (configLocationParam != null && configLocationParam.length() > 0) {
					// Split on commas only, unlike INIT_PARAM_DELIMITERS; blank entries are
					// dropped, so "a.xml, ,b.xml" loads a.xml and then b.xml.
					String[] xmlFiles = configLocationParam.split(",");
					for (String xmlFileStr : xmlFiles) {
						String xmlFile = org.apache.commons.lang.StringUtils.trimToNull(xmlFileStr);
						if (xmlFile != null)
							bdr.loadBeanDefinitions(xmlFile);
					}
				}
				// Set in the initializer, which runs before refresh, so beans can use the servlet
				// context while the context starts.
				applicationContext.setServletContext(servletContext);
			}
		});

		bootContext = builder.run();
		final WebApplicationContext context = (WebApplicationContext) bootContext;

		// Registers the context where Spring's web utilities look up the root context; the
		// inherited close removes this attribute again.
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);

		return context;
	}

	/**
	 * Closes the Boot-created context (and with it its client threads) when the web application
	 * stops, then lets the inherited listener drop the root context attribute.
	 */
	@Override
	public void closeWebApplicationContext(ServletContext servletContext) {
		if (bootContext != null) {
			bootContext.close();
		}
		super.closeWebApplicationContext(servletContext);
	}

	protected Class<?> determineContextClass(ServletContext servletContext) {
		// A missing init-param selects the non-embedded default; a named class that cannot be
		// loaded fails startup with ApplicationContextException.
		String contextClassName = servletContext.getInitParameter(ContextLoader.CONTEXT_CLASS_PARAM);
		if (contextClassName != null) {
			try {
				return ClassUtils.forName(contextClassName, null);
			} catch (Exception ex) {
				throw new ApplicationContextException("Failed to load custom context class [" + contextClassName + "]", ex);
			}
		} else {
			// 非embedded的servlet容器
			return AnnotationConfigNonEmbeddedWebApplicationContext.class;
		}
	}


}
