/*
 * Shared configuration key names and path pieces. AppBaseInfoHelper uses them to build the
 * classpath file locations and the set of keys whose values are trimmed.
 */
package com.galnovex.cloud.middleware;

public class Constans {

	
	public static final String CLASSPATH_URL_PREFIX = "classpath:";
	public final static String FOLDER_SEPARATOR = "/";
	public static final String XML_FILE_EXTENSION = ".xml";
	
	
	/**
	 * These have the same texts as the path keys AppBaseInfoHelper looks up in its startup
	 * attributes.
	 */
	public static final String PROPERCONF_PATH_KEY = "application.properties.path";
	public static final String YMLCONF_PATH_KEY = "application.yml.path";
	/**
	 * AppBaseInfo reads these keys through private constants with identical texts, so both sets
	 * must change together for trimming and reading to act on the same key.
	 */
	public static final String SERVER_CONTEXT = "server.context";
	public static final String SERVER_CONTEXT_PATH = "server.context-path";
	public static final String SERVER_PORT = "server.port";
	
	public static final String ACCESS_SECRET = "access.secret";
	public static final String ACCESS_KEY = "access.key";
	/**
	 * AppBaseInfo looks up the underscore forms before the dotted ones.
	 */
	public static final String ENV_ACCESS_SECRET = "access_secret";
	public static final String ENV_ACCESS_KEY = "access_key";
	public static final String SPRING_APPLICATION_NAME = "spring.application.name";
	public static final String APPLICATION_NAME = "application.name";
	public static final String MW_APPLICATION_NAME = "mw.application.name";
	public static final String SPRING_PROFILES_ACTIVE = "spring.profiles.active";
	public static final String MW_PROFILES_ACTIVE = "mw_profiles_active";
	public static final String PROFILES_ACTIVE = "profiles.active";
	public static final String DISCONF_PROFILES_ACTIVE = "disconf.env";
	
	
	
	public static final String EUREKA_INSTANCE_METADATAMAP_ZONE    = "eureka.instance.metadataMap.zone";
	
	public static final String APP_VERSION 	 					 = "app.version";
	public static final String APP_METADATA    					 = "app.metainfo.";
	
	//配置属性
	public static final String SERVER_SSL_ENABLED     			 = "server.ssl";
	
	
	
	
	
}
