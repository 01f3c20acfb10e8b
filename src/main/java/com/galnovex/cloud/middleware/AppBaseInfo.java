/*
 * Holds one application's identity and connection settings, read from a flat key/value map by the
 * PropertyMap constructor, where each field takes the first non-null key from a fixed fallback
 * list. One instance is built per configuration source, and the instances are merged with join: a
 * non-blank value from the later instance replaces the current one, and its metainfo entries are
 * added over the existing ones. asString renders the merged result for logging, with the access
 * key and secret masked. providerid and domains are not read from configuration; the caller sets
 * them afterwards.
 */
package com.galnovex.cloud.middleware;

import com.galnovex.cloud.middleware.utils.JsonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 基础信息: app_id, ak, context, port, profile 
 *
 */
class AppBaseInfo {

	// ====================================================================================================
	// ====================================配置属性KEY=========================================================
	// ====================================================================================================
	
	private static final String SERVER_CONTEXT = "server.context";
	private static final String SERVER_CONTEXT_PATH = "server.context-path";
	private static final String SERVER_PORT = "server.port";
	
	private static final String ACCESS_SECRET = "access.secret";
	private static final String ACCESS_KEY = "access.key";
	/**
	 * The underscore forms are looked up before the dotted ones below, so access_key wins over
	 * access.key when both are in the same source.
	 */
	private static final String ENV_ACCESS_SECRET = "access_secret";
	private static final String ENV_ACCESS_KEY = "access_key";
	
	private static final String SPRING_APPLICATION_NAME = "spring.application.name";
	private static final String APPLICATION_NAME = "application.name";
	private static final String MW_APPLICATION_NAME = "mw.application.name";
	
	private static final String SPRING_PROFILES_ACTIVE = "spring.profiles.active";
	private static final String MW_PROFILES_ACTIVE = "mw_profiles_active";
	private static final String PROFILES_ACTIVE = "profiles.active";
	private static final String DISCONF_PROFILES_ACTIVE = "disconf.env";
	
	
	
	private static final String EUREKA_INSTANCE_METADATAMAP_ZONE    = "eureka.instance.metadataMap.zone";
	
	
	
	private static final String APP_VERSION 	 					 = "app.version";
	/**
	 * The prefix, trailing dot included, is stripped from keys copied into metainfo.
	 */
	private static final String APP_METADATA    					 = "app.metainfo.";
	
	//配置属性
	private static final String SERVER_SSL_ENABLED     			 = "server.ssl";
	
	
	//微服务基础变量
	private String appId;
	
	private String ak;
	
	private String as;
	
	private String port;
	
	private String sslEnabled;
	
	private String context;
	
	private String profile;
	
	private String registry;
	
	/**
	 * Starts empty rather than null so join can always putAll into it; setMetainfo can replace it
	 * with any map the caller passes.
	 */
	private Map<String, String> metainfo = new HashMap<>();
	
	private String providerid;
	
	private List<String> domains;
	
	
	/**
	 * Filled from the eureka zone key or, failing that, from app.version; join and asString treat
	 * both as one value.
	 */
	private String zone;
	
	public String getProfile() {
		return profile;
	}

	static AppBaseInfo create() {
		return new AppBaseInfo();
	}

	
	public String getProviderid() {
		return providerid;
	}


	public void setProviderid(String providerid) {
		this.providerid = providerid;
	}

	public String getRegistry() {
		return registry;
	}

	public AppBaseInfo() {

	}

	public AppBaseInfo(PropertyMap propertySource) {

		// Trimming writes back into the map returned by getMap, which the metainfo scan at the end
		// reads again, so metainfo sees the trimmed values.
		Map<String, Object> trim_map = propertySource.getMap();
		//去除配置值首尾的空格
		for (Map.Entry<String, Object> en : trim_map.entrySet()) {
			// A non-String value, such as an Integer port from YAML, fails the cast and is left as
			// it is. The exception is swallowed so that one such entry does not stop the loop.
			try {
				if (AppBaseInfoHelper.TRIM_SET.contains(en.getKey())) {
					String value = ((String) en.getValue()).trim();
					trim_map.put(en.getKey(), value);
				}
			}catch (Exception e) {
				//ignore
			}
		}
		
		// Order is mw.application.name, then application.name, then spring.application.name. Only
		// null moves on to the next key, so a blank value found first still wins here.
		appId = (String) propertySource.getProperty(MW_APPLICATION_NAME);
		if (appId == null) {
			appId = (String) propertySource.getProperty(APPLICATION_NAME);
		}
		if (appId == null) {
			appId = (String) propertySource.getProperty(SPRING_APPLICATION_NAME);
		}
		
		// Order is mw_profiles_active, profiles.active, spring.profiles.active, then disconf.env.
		profile = (String) propertySource.getProperty(MW_PROFILES_ACTIVE);
		if (profile == null) {
			profile = (String) propertySource.getProperty(PROFILES_ACTIVE);
		}
		if (profile == null) {
			profile = (String) propertySource.getProperty(SPRING_PROFILES_ACTIVE);
		}
		if(profile == null) {
			//兼顾disconf的方式
			profile = (String) propertySource.getProperty(DISCONF_PROFILES_ACTIVE);
		}
		

		ak = (String) propertySource.getProperty(ENV_ACCESS_KEY);
		if (ak == null) {
			ak = (String) propertySource.getProperty(ACCESS_KEY);
		}
		if (ak != null) {
			// add trim avoid empty character;
			ak = ak.trim();
		}
		
		as = (String) propertySource.getProperty(ENV_ACCESS_SECRET);
		if (as == null) { 
			as = (String) propertySource.getProperty(ACCESS_SECRET);
		}
		if (as != null) { 
			as = as.trim();
		}
		
		// server.context-path is preferred; server.context is read only when it is absent.
		context = (String) propertySource.getProperty(SERVER_CONTEXT_PATH);
		if (context == null) {
			context = (String) propertySource.getProperty(SERVER_CONTEXT);
		}
		
		// Joining a one-element array turns the value into text, so an Integer 8080 becomes
		// "8080". A missing port becomes an empty string rather than null, and join then skips it
		// because it is blank.
		port = StringUtils.join(new Object[] { propertySource.getProperty(SERVER_PORT) });
		
		// Stays null when the key is absent; otherwise holds the text of the value, so a YAML
		// boolean true becomes "true".
		sslEnabled= Objects.toString(propertySource.getProperty(SERVER_SSL_ENABLED), null);
		
		 
		
		
		// Falls back to app.version, which YAML may load as a number. asString prints this field as version.
		zone = (String) propertySource.getProperty(EUREKA_INSTANCE_METADATAMAP_ZONE);
		if (zone == null) {
			zone = Objects.toString(propertySource.getProperty(APP_VERSION), null);
		}
		
		// Read with the helper's key so that setProperties can derive the Eureka, disconf,
		// servmeta and Kafka settings from it.
		registry = (String) propertySource.getProperty(AppBaseInfoHelper.MIC_REGISTRY);
		
		//提取metadata
		Set<Entry<String, Object>> entrySet = propertySource.getMap().entrySet();
		Iterator<Entry<String, Object>> it = entrySet.iterator();
		while(it.hasNext()) {
			Entry<String, Object> entry = it.next();
			String key = entry.getKey();
			
			// Keys with the app.metainfo. prefix are stored without it, so app.metainfo.team=a
			// gives team=a. Keys listed in AppBaseInfoHelper.LEGACYPROPS keep their full name. A
			// number or boolean from flattened YAML is stored as its text.
			if (StringUtils.startsWith(key, APP_METADATA)) {
				// The regex "." matches any character, but startsWith has already checked the
				// literal prefix, so only that leading prefix is removed.
				metainfo.put(key.replaceAll("^" + APP_METADATA,""), String.valueOf(entry.getValue()).trim());
			}else if (AppBaseInfoHelper.LEGACYPROPS.indexOf(key) != -1) {
				metainfo.put(key, String.valueOf(entry.getValue()).trim());
			}
			
		}
		

	}

	/**
	 * Merges abi over this instance field by field. With this.port "8080", an abi.port of ""
	 * leaves "8080", while "9090" replaces it. A null abi, which the helper's file readers return
	 * when a file is missing, changes nothing. providerid and domains are not merged.
	 */
	public AppBaseInfo join(AppBaseInfo abi) {

		if (abi != null) {
			this.appId = StringUtils.defaultIfBlank(abi.getAppId(), appId);
			
			this.ak = StringUtils.defaultIfBlank(abi.getAk(), ak);
			
			this.as = StringUtils.defaultIfBlank(abi.getAs(), as);
			
			this.context = StringUtils.defaultIfBlank(abi.getContext(), context);
			
			this.port = StringUtils.defaultIfBlank(abi.getPort(), port);
			
			this.profile = StringUtils.defaultIfBlank(abi.getProfile(), profile);
			
			this.sslEnabled = StringUtils.defaultIfBlank(abi.getSslEnabled(), sslEnabled);
			
			this.zone = StringUtils.defaultIfBlank(abi.getZone(), zone);
			
			this.registry = StringUtils.defaultIfBlank(abi.getRegistry(), registry);
			
			// Keys in both maps take abi's value; keys only in this instance are kept.
			this.metainfo.putAll(abi.metainfo);
			
		}

		return this;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAk() {
		return ak;
	}

	public void setAk(String ak) {
		this.ak = ak;
	}

	public String getAs() {
		return as;
	}

	public void setAs(String as) {
		this.as = as;
	}

	public String getContext() {
		return context;
	}


	

	public List<String> getDomains() {
		return domains;
	}

	public void setDomains(List<String> domains) {
		this.domains = domains;
	}

	public String getPort() {
		return port;
	}


	public void setPort(String port) {
		this.port = port;
	}


	public String getSslEnabled() {
		return sslEnabled;
	}


	public void setSslEnabled(String sslEnabled) {
		this.sslEnabled = sslEnabled;
	}


	public void setContext(String context) {
		this.context = context;
	}
	
	

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	/**
	 * Returns the live map, so callers that put into it, such as setProperties, change this
	 * instance.
	 */
	public Map<String, String> getMetainfo() {
		return metainfo;
	}

	public void setMetainfo(Map<String, String> metainfo) {
		this.metainfo = metainfo;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	

	/**
	 * 输出配置信息文本, AK/AS做掩码处理
	 */
	public String asString() {
		
		// An access key "abcdef12" prints as "ab*********12". A null key or one of one or two
		// characters prints an error line with the raw value instead; the secret follows the same
		// rule.
		StringBuffer sb = new StringBuffer();
		sb.append("appId=/").append(appId).append("/\n");
		if (ak != null && ak.length() > 2) {
			sb.append("AccessKey=[").append(ak.substring(0, 2) + "*********" + ak.substring(ak.length() - 2)).append("]\n");
		} else {
			sb.append("######AccessKey信息配置错误!!!!!当前access.key的值为[").append(ak).append("]########\n");
		}
		
		if (as != null && as.length() > 2) {
			sb.append("AccessSec=[").append(as.substring(0, 2) + "*********" + as.substring(as.length() - 2)).append("]\n");
		} else {
			sb.append("######AccessSec信息配置错误!!!!!当前access.secret的值为[").append(as).append("]########\n");
		}
		
		
		
		if (context != null) {
			sb.append("context=[").append(context).append("]\n");
			
		}
		if (port != null) {
			sb.append("port=[").append(port).append("]\n");
		}
		// profile is printed even when null. sslEnabled, version and registry print a fixed
		// default when null or empty.
		sb.append("profile=[").append(profile).append("]\n");
		sb.append("sslEnabled=").append(StringUtils.defaultIfEmpty(sslEnabled, "false")).append("\n");
		sb.append("version=").append(StringUtils.defaultIfEmpty(zone, "latest")).append("\n");
		sb.append("registry=").append(StringUtils.defaultIfEmpty(registry, "https://registry.example")).append("\n");
		sb.append("metainfo=").append(JsonUtils.toJson(metainfo)).append("\n");
		
		return sb.toString();
	}

	

	
	

}
