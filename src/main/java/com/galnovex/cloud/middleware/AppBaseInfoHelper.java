/*
 * Builds the application's AppBaseInfo at startup. createAppBaseInfo merges, in this order,
 * application.properties, application.yml, environment variables, system properties and
 * environment variables again, with later non-blank values winning. get prints the merged info,
 * fills in registry-derived system properties through setProperties and normalizes the profile. It
 * then posts to the servmeta checkapp endpoint to obtain the provider id, domains and an RPC
 * token. On success it starts a daemon timer that periodically calls the refresh endpoint with the
 * same credentials. The static initializer builds the config file paths, the profile aliases and
 * TRIM_SET, which the AppBaseInfo constructor reads.
 */
package com.galnovex.cloud.middleware;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galnovex.cloud.mwclient.MwClientStartUp;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.LoggerFactory;

class AppBaseInfoHelper {
	private static final org.slf4j.Logger logger = LoggerFactory.getLogger(AppBaseInfoHelper.class);

	private static final String APPLICATION_NAME = "application";
	/**
	 * Also read by AppBaseInfo as the key for the registry base address, and listed in TRIM_SET.
	 */
	protected static final String MIC_REGISTRY = "registry";
	// ===================Eureka配置信息=======================================
	private static final String EUREKA_SERVICEURL_DEFAULTZONE = "eureka.serviceUrl.defaultZone";
	// ===================disconf配置信息=======================================
	private static final String DISCONF_HOST = "disconf.conf_server_host";
	// ===================Servmeta配置信息=======================================
	private static final String SERVMETS_URL = "mw_servmeta_url";

	// 预留自定义CONF 文件路径
	private static String[] CONF_FILE_PATH_KEY = { "application.properties.path", "application.yml.path" };
	/**
	 * Maps each path key to the file location used by getPropertiesInfo and getYamlInfo. The
	 * defaults are classpath entries, which the static block replaces with values from the startup
	 * attributes.
	 */
	public static Map<String, String> CONF_FILE_PATH = new HashMap<>();
	private static String PROPERTIES_FILE = "classpath:" + Constans.FOLDER_SEPARATOR + "application.properties";
	private static String YAML_FILE = "classpath:" + Constans.FOLDER_SEPARATOR + "application.yml";
	
	
	/**
	 * Keys matched against this comma-separated text with indexOf are copied into metainfo under
	 * their full names.
	 */
	static final String LEGACYPROPS        = "proteus_scan_package,rpc_retry.flag,rpc_retry.times,yyeye.kafka.ip,"
												+ "client.usemock,accesscenter_sign_url,cache_enable,max_time_error,exclude_url_prefix,"
												+ "span.trace.off,span.trace.ratio,yyeye.kafka.ip,span.kafka.topic,span.trace.log";

	


	private static Logger LOG = Logger.getLogger(AppBaseInfoHelper.class.getName());

	private static final ObjectMapper objMapper = new ObjectMapper();
	
	/**
	 * Maps lowercased profile names to the environment names used in servmeta requests.
	 */
	private static final Map<String, String> ENV_ADAPTOR  = new HashMap<String, String>();
	
	
	//需要去除值首尾空格的配置KEY
	public static final Set<String> TRIM_SET = new HashSet<String>();
	
	
	
	/**
	 * 环境变量适配
	 */
	static {
		//预留自定义CONF 路径
		CONF_FILE_PATH.put("application.properties.path", PROPERTIES_FILE);
		CONF_FILE_PATH.put("application.yml.path", YAML_FILE);
		// A path given under the same key in the startup attributes overrides the classpath
		// default.
		Map<String,String> confAttributes = MwClientStartUp.getCONFING_ATTRIBUTE();
		for (String s : CONF_FILE_PATH_KEY) {
			if (confAttributes.containsKey(s)) {
				CONF_FILE_PATH.put(s,confAttributes.get(s));
			}
		}
		
		
		// Both pro and online map to online, and ab maps to stage. A name not listed passes
		// through lowercased.
		ENV_ADAPTOR.put("pro", "online");
		ENV_ADAPTOR.put("online", "online");
		ENV_ADAPTOR.put("stage", "stage");
		//AB环境走stage
		ENV_ADAPTOR.put("ab", "stage");
		ENV_ADAPTOR.put("test", "test");
		ENV_ADAPTOR.put("dev", "dev");

		// The AppBaseInfo constructor trims values under these keys in place before looking them
		// up, but only when the values are Strings.
		TRIM_SET.add(Constans.MW_APPLICATION_NAME);
		TRIM_SET.add(Constans.APPLICATION_NAME);
		TRIM_SET.add(Constans.SPRING_APPLICATION_NAME);
		
		
		TRIM_SET.add(Constans.MW_PROFILES_ACTIVE);
		TRIM_SET.add(Constans.PROFILES_ACTIVE);
		TRIM_SET.add(Constans.SPRING_PROFILES_ACTIVE);
		TRIM_SET.add(Constans.DISCONF_PROFILES_ACTIVE);
		
		TRIM_SET.add(Constans.ENV_ACCESS_KEY);
		TRIM_SET.add(Constans.ACCESS_KEY);
		
		TRIM_SET.add(Constans.ENV_ACCESS_SECRET);
		TRIM_SET.add(Constans.ACCESS_SECRET);
		
		TRIM_SET.add(Constans.SERVER_CONTEXT_PATH);
		TRIM_SET.add(Constans.SERVER_CONTEXT);
		TRIM_SET.add(Constans.SERVER_PORT);
		TRIM_SET.add(Constans.SERVER_SSL_ENABLED);
		
		TRIM_SET.add(Constans.EUREKA_INSTANCE_METADATAMAP_ZONE);
		TRIM_SET.add(Constans.APP_VERSION);
		
		
		TRIM_SET.add(MIC_REGISTRY);
		
		

	}

	/**
	 * Lowercases key and maps known aliases, so "PRO" gives "online" and "Uat" gives "uat". A null
	 * key throws, which is why get checks for null before calling.
	 */
	public static String getApp_profile(String key) {
		String result = key.toLowerCase();
		String env_type = ENV_ADAPTOR.get(key.toLowerCase());

		if (env_type != null) {
			result = env_type;
		}
		
		return result;
	}

	/**
	 * 读取基础参数
	 */
	static AppBaseInfo get() {
		// The info is printed before profile normalization, so the log shows the profile as
		// configured.
		AppBaseInfo baseInfo = createAppBaseInfo();
		System.out.println("当前应用配置信息:");
		System.out.println(baseInfo.asString());
		//动态解决部署注册中心
		setProperties(baseInfo);
		//获取providerid
		if(null != baseInfo.getProfile()) baseInfo.setProfile(AppBaseInfoHelper.getApp_profile(baseInfo.getProfile()));
		
		
		// Built after setProperties, which may have set mw_servmeta_url from registry, and after
		// normalization, so the query carries online rather than pro. A null appId or profile
		// appears as the text null.
		String getProviderIdUrl = MicURLUtil.getServMetaURL() + "/" + "servmeta/servidl/auth/checkapp" + "/" + baseInfo.getAppId() +"?profile="+baseInfo.getProfile();
		OkHttpClient okHttpClient = PostMan.getInstance();
		String accessKey = baseInfo.getAk();
		String accessSecret = baseInfo.getAs();
		// Posts an empty JSON body; authentication comes from the access key and secret through
		// PostMan's builder.
		Request request = PostMan.getAuthedBuilder(accessKey,accessSecret, getProviderIdUrl).post(RequestBody.create(PostMan.MEDIATYPE_JSON, new byte[0])).build();
		Call call = okHttpClient.newCall(request);
		Response response = null;
		try {
			response = call.execute();
			// Returns null on a non-2xx status, on a status field other than "true", or on any
			// exception, including a missing status or data field. Callers must handle a null
			// result.
			if (response.code() < 200 || response.code() >= 300) {
				logger.error("Send request error url :"+getProviderIdUrl+" response code :"+response.code()+" response context :"+response.message());
				return null;
			}
			Map<String, Object> json = objMapper.readerFor(HashMap.class).readValue(response.body().string());
			LOG.info("check app result :" + json);
			if (!Boolean.TRUE.toString().equalsIgnoreCase(json.get("status").toString())) {
				return null;
			}
			// data becomes the provider id; domains is taken as a list without checking its
			// element type.
			String providerId = json.get("data").toString();
			List<String> domainList = (List<String>) json.get("domains");
			baseInfo.setProviderid(providerId);
			baseInfo.setDomains(domainList);
			//获取RPC调用token
			String rpcToken = Objects.toString(json.get("RPCToken"), null);
			AppRPContext.setRpcToken(rpcToken);
			//启动刷新token定时任务
			timerToRefreshRPCToken(baseInfo, MicURLUtil.getServMetaURL() + "/" + "servmeta/servidl/auth/refreshToken" + "/" + baseInfo.getAppId() + "/" + rpcToken +"?profile="+baseInfo.getProfile());
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}finally {
			// Closing here releases the connection on every path, including the early returns.
			if(null != response) response.close();
		}
		return baseInfo;

	}

	/**
	 * 从配置文件和环境变量中读取基础信息
	 */
	static AppBaseInfo createAppBaseInfo() {

		// Later sources win for non-blank values. For example, application.properties with
		// server.port=8080 and a JVM started with -Dserver.port=9090 give 9090, unless the
		// environment also sets server.port.
		return AppBaseInfo.create().join(getPropertiesInfo()).join(getYamlInfo()).join(getEnvInfo())
				.join(getSystemInfo()).join(getSystemEnv());

	}

	/**
	 * 从系统属性获取基础信息
	 */
	@SuppressWarnings("unchecked")
	private static AppBaseInfo getSystemInfo() {

		// The Properties object is cast to a raw map so it can be wrapped like the other sources.
		Map<String, Object> systemProperties = (Map) System.getProperties();

		return new AppBaseInfo(new PropertyMap(APPLICATION_NAME, systemProperties));

	}
	
	
	/**
	 * 从环境变量获取基础信息
	 */
	@SuppressWarnings("unchecked")
	private static AppBaseInfo getSystemEnv() {

		Map<String, Object> systemEnv = (Map) System.getenv();

		return new AppBaseInfo(new PropertyMap(APPLICATION_NAME, systemEnv));

	}

	/**
	 * 从环境变量获取基础信息
	 */
	@SuppressWarnings("unchecked")
	private static AppBaseInfo getEnvInfo() {
		Map<String, Object> envProperties = (Map) System.getenv();

		return new AppBaseInfo(new PropertyMap(APPLICATION_NAME, envProperties));
	}

	/**
	 * 从配置文件读取基础配置
	 */
	private static AppBaseInfo getPropertiesInfo() {
		try {
			//尝试读取额外的配置文件
			String confpath = CONF_FILE_PATH.get("application.properties.path");
			// A missing or empty file returns null, which join ignores. Exceptions are logged at
			// INFO and also give null.
			Properties props = PropertyUtils.genPropFormPath(confpath);
			if (null == props || props.isEmpty()) {
				return null;
			}
			PropertyMap propertySource = new PropertyMap(APPLICATION_NAME, props);

			return new AppBaseInfo(propertySource);
		} catch (Exception e) {

			LOG.log(Level.INFO, e.getMessage());
		}
		return null;
	}

	/**
	 * 读取application.yml
	 */

	@SuppressWarnings("unchecked")
	private static AppBaseInfo getYamlInfo() {
		try {
			//尝试读取额外的配置文件
			String confpath = CONF_FILE_PATH.get("application.yml.path");
			Object yamlobj = PropertyUtils.genYamlObjFormPath(confpath);
			if (yamlobj == null) {
				return null;
			}
			Map<String, Object> ymap =(Map<String, Object>) yamlobj;
			// The nested YAML tree is turned into dotted keys so the same lookups work as for
			// properties files.
			Map<String, Object> flattenedMap = getFlattenedMap(ymap);
			if (flattenedMap.isEmpty()) {
				return null;

			}
			PropertyMap propertySource = new PropertyMap(APPLICATION_NAME, flattenedMap);
			return new AppBaseInfo(propertySource);
		} catch (Exception e) {

			LOG.log(Level.INFO, e.getMessage());
		}
		return null;
	}

	/**
	 * For example, {server: {port: 8080}, hosts: [a, b]} yields server.port=8080 (the Integer kept
	 * as is), hosts[0]=a and hosts[1]=b, in source order.
	 */
	protected static final Map<String, Object> getFlattenedMap(Map<String, Object> source) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		buildFlattenedMap(result, source, null);
		return result;
	}

	@SuppressWarnings("unchecked")
	private static void buildFlattenedMap(Map<String, Object> result, Map<String, Object> source, String path) {
		for (Map.Entry<String, Object> entry : source.entrySet()) {
			String key = entry.getKey();
			// At the top level path is null, so keys are used as they are. A nested key gets a
			// dot, and a list index is appended without one.
			if (StringUtils.isNoneBlank(path)) {
				if (key.startsWith("[")) {
					key = path + key;
				}
				else {
					key = path + '.' + key;
				}
			}
			Object value = entry.getValue();
			if (value instanceof String) {
				result.put(key, value);
			}
			else if (value instanceof Map) {
				Map<String, Object> map = (Map<String, Object>) value;
				buildFlattenedMap(result, map, key);
			}
			else if (value instanceof Collection) {
				Collection<Object> collection = (Collection<Object>) value;
				int count = 0;
				for (Object object : collection) {
					// Each element is wrapped as a one-entry map keyed by its index, so nested
					// maps inside lists recurse the same way.
					buildFlattenedMap(result, Collections.singletonMap("[" + (count++) + "]", object), key);
				}
			}
			else {
				// Non-String scalars such as Integer or Boolean are kept as objects, and a null
				// becomes an empty string.
				result.put(key, (value != null ? value : ""));
			}
		}
	}

	private static Timer timer = null;

	/**
	 * 定时刷新rpc token
	 */
	private static void timerToRefreshRPCToken(AppBaseInfo baseInfo, String refreshUrl) {
		// Each call replaces the field with a new daemon Timer, which does not keep the JVM alive.
		timer = new Timer("RPCTokenRefreshTimer", true);
		// The first run is after 1000 ms, then every 1,200,000 ms (20 minutes) at a fixed rate.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				Response response = null;
				try {
					logger.info("Time to refresh rpc token, url:{}, ak:{}", refreshUrl, baseInfo.getAk());
					
					// Credentials are read from baseInfo on every run, so later changes to it are
					// used by the next refresh.
					String accessKey = baseInfo.getAk();
					String accessSecret = baseInfo.getAs();
					
					OkHttpClient okHttpClient = PostMan.getInstance();
					Request request = PostMan.getAuthedBuilder(accessKey,accessSecret, refreshUrl).post(RequestBody.create(PostMan.MEDIATYPE_JSON, new byte[0])).build();
					Call call = okHttpClient.newCall(request);
					response = call.execute();
					// A run succeeds only with exactly 200 and a status of "true". Failures are
					// logged, and nothing from the response is stored.
					boolean success = (200 == response.code());
					String resp = response.body().string();
					if (success) {
						@SuppressWarnings("unchecked")
						Map<String, Object> json = objMapper.readValue(resp, Map.class);
						success = Boolean.TRUE.toString().equalsIgnoreCase(ObjectUtils.toString(json.get("status")));
					}
					if (!success) {
						logger.error("Refresh rpc token error, url:{}, statusCode:{}, resp:{}", refreshUrl, response.code(), resp);
					}
				} catch(Exception e) {
					logger.error("Refresh rpc token error, exception:" + e);
				}finally {
					if (null != response) response.close();
				}
			}
		}, 1000, 1000 * 60 * 20);
	}

	/**
	 * set mw_servmeta_url 
	 * set eureka.serviceUrl.defaultZone
	 * 组件Servmeta的地址以及Eureka地址依据MIC_REGISTRY配置的值处理
	 */
	private static void setProperties(AppBaseInfo baseInfo) {
		try {
			// Nothing is set when registry is blank. Each system property already set to a
			// non-blank value is kept.
			String registryValue= baseInfo.getRegistry();
			String yyeye_kafka_ip = baseInfo.getMetainfo().get("yyeye.kafka.ip");
			if(StringUtils.isNotBlank(registryValue)) {
				// Parsing first means a malformed registry throws before any property is set, and
				// the catch only logs it.
				URI uri = new URI(registryValue);
				
				//Eureka配置
				String eurekaValue = System.getProperty(AppBaseInfoHelper.EUREKA_SERVICEURL_DEFAULTZONE);
				if(StringUtils.isBlank(eurekaValue)) {
					// A registry of R gives R/registry/eureka here, R/confcenter for disconf and R
					// itself for servmeta.
					System.setProperty(AppBaseInfoHelper.EUREKA_SERVICEURL_DEFAULTZONE, registryValue + "/registry/eureka");
				}
				
				//disconf配置
				String confValue = System.getProperty(AppBaseInfoHelper.DISCONF_HOST);
				if(StringUtils.isBlank(confValue)) {
					System.setProperty(AppBaseInfoHelper.DISCONF_HOST, registryValue + "/confcenter");
				}
				
				//servmeta配置
				String servmetaValue = System.getProperty(AppBaseInfoHelper.SERVMETS_URL);
				if(StringUtils.isBlank(servmetaValue)) {
					System.setProperty(AppBaseInfoHelper.SERVMETS_URL, registryValue);
				}

				//kafka配置
				String kafkaIp = System.getProperty("yyeye.kafka.ip");
				
				// An existing system property wins. Otherwise the metainfo value is used, and
				// failing that, the registry host with port 9092.
				if (StringUtils.isBlank(kafkaIp)) {
					if (StringUtils.isBlank(yyeye_kafka_ip)) {
						System.setProperty("yyeye.kafka.ip", uri.getHost()+":9092");
						// Only in this default case is the derived address also recorded in
						// metainfo.
						baseInfo.getMetainfo().put("yyeye.kafka.ip",uri.getHost()+":9092");
					}else {
						System.setProperty("yyeye.kafka.ip", yyeye_kafka_ip);
					}
					
				}
				
			}
			
		} catch (Exception e1) {
			logger.error("registry配置{}处理失败", baseInfo.getRegistry(), e1);
		}
	}

}
