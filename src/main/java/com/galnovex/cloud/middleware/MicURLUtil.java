/*
 * Resolves the service-metadata, registry and developer URLs plus an access key and secret, each
 * through the same chain in getURLValue: JVM system property, environment variable, flattened
 * application.yml, application.properties, then a fixed default. Each getter stores its first
 * non-blank result in a static field and returns that field on later calls without reading
 * configuration again. The YAML tree is flattened into dotted and [n]-indexed keys, so a dotted
 * name such as access.key matches a nested entry.
 */
package com.galnovex.cloud.middleware;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class MicURLUtil {
    private static Logger logger = Logger.getLogger(MicURLUtil.class.getName());

    //微服务注册中心的服务元数据地址
    private static final String SERVMETA_URL_KEY = "mw_servmeta_url";
    //支持多个，eureka的注册中心地址
    private static final String EUREKA_URL_KEY = "mw_eureka_url";
    /**
     * Key looked up for the developer URL, which falls back to DEFAULT_developerURL.
     */
    private static final String DEVELOPER_URL_KEY = "mw_developer_url";
    //微服务注册的accessKey，该值可用于扩展根据key进行权限的鉴别
    private static final String ACCESS_KEY = "access.key";

    /**
     * Key for the secret paired with the access key; unlike the URL keys it falls back to an empty
     * string.
     */
    private static final String ACCESS_SECRET_KEY = "access.secret";

    /**
     * Blank means not yet resolved, so these fields double as the cache checked at the top of each
     * getter.
     */
    private static String servMetaURL = "";
    private static String eurekaURL = "";
    private static String developerURL = "";

    //access Key
    private static String accessKeyValue = "";
    //access secret
    private static String secretValue = "";


    private static final String DEFAULT_servMetaURL = "https://servmeta.example";
    /**
     * Kept as a single comma-separated string; nothing in this class splits it.
     */
    private static final String DEFAULT_eurekaURL = "http://registry1.example/eureka,http://registry2.example/eureka,http://registry3.example/eureka";
    private static final String DEFAULT_developerURL = "https://developer.example";
    private static final String PROPERTIES_FILE = "classpath:/application.properties";
    private static final String YAML_FILE = "classpath:/application.yml";

    /**
     * 微服务注册的服务元数据方问地址
     * @return
     */
    public static String getServMetaURL(){
        if (StringUtils.isNotBlank(servMetaURL)){
            return servMetaURL;
        }
        servMetaURL = getURLValue(servMetaURL,SERVMETA_URL_KEY,DEFAULT_servMetaURL);
        return servMetaURL;
    }

    /**
     * eureka注册中心的地址，支持多个
     * @return
     */
    public static String getEurekaURL(){
        if (StringUtils.isNotBlank(eurekaURL)){
            return eurekaURL;
        }
        eurekaURL = getURLValue(eurekaURL,EUREKA_URL_KEY,DEFAULT_eurekaURL);
        return eurekaURL;
    }

    public static String getDeveloperURL(){
        if(StringUtils.isNotBlank(developerURL)){
            return developerURL;
        }
        developerURL = getURLValue(developerURL,DEVELOPER_URL_KEY,DEFAULT_developerURL);
        return developerURL;
    }

    /**
     * 用户唯一安全凭证只有accessKey还不行，需要此秘钥
     * @return
     */
    public static String getSecretKey(){
        if (StringUtils.isNotBlank(secretValue)){
            return secretValue;
        }
        // With an empty default, a missing secret comes back as "" and leaves the cache blank, so
        // every later call repeats the whole lookup, file reads included; getAccessKey behaves the
        // same way.
        secretValue = getURLValue(secretValue,ACCESS_SECRET_KEY,"");
        return secretValue;
    }

    /**
     * 获取注册服务的accessKey，accessKey是服务分组的唯一标识，权限的鉴别也是基于此
     * @return
     */
    public static String getAccessKey(){
        if (StringUtils.isNotBlank(accessKeyValue)){
            return accessKeyValue;
        }
        accessKeyValue = getURLValue(accessKeyValue,ACCESS_KEY,"");
        return accessKeyValue;
    }
    
    /**
     * Each stage runs only while the value is still blank: the passed url, then the system
     * property, then the environment variable, then application.yml, then application.properties,
     * then defaultValue. Example: with no property or environment variable set and mw_eureka_url
     * present in both files, the application.yml value is returned and the properties file is
     * never read.
     */
    public static String getURLValue(String url, String key, String defaultValue) {
        if (StringUtils.isBlank(url)) {
            //先从jvm变量找
            url = System.getProperty(key);
            if (StringUtils.isBlank(url)) {
                //从环境变量找
                url = System.getenv(key);
            }
        }
        if (StringUtils.isBlank(url)) {
            //从应用的配置文件application.yml,读取配置的注册中心地址
            Map<String, Object> ymap = getYamlInfo();
            if(ymap != null){
                // Keys here are flattened paths, so a nested access: key: entry is found under
                // access.key.
                url = (String) ymap.get(key);
            }
        }
        if (StringUtils.isBlank(url)) {
            //从应用的配置文件application.properties，读取配置的注册中心地址
            Properties pro = getPropertiesInfo();
            if(pro != null){
                url = (String) pro.get(key);
            }
        }
        if (StringUtils.isBlank(url)) {
            //最后没有找到采用默认值
            url = defaultValue;
        }
        return url;
    }

    /**
     * Reads and parses application.yml from the classpath on every call that reaches it; returns
     * null when the file is absent or when parsing fails, the failure only logged as a warning.
     */
    private static Map<String,Object> getYamlInfo(){
        try{
            Object obj = PropertyUtils.genYamlObjFormPath(YAML_FILE);
            if(obj == null){
                return null;
            }
            // A YAML root that is a list or scalar fails this cast and ends in the catch below,
            // giving null.
            Map<String,Object> ymap = (Map<String, Object>) obj;
            //扁平化解析
            return getFlattenedMap(ymap);
        }catch (Exception e){
            logger.warning("resolver application.yml error"+ e.getMessage());
        }
        return null;
    }

    private static Properties getPropertiesInfo(){
        try{
            // The path comes from AppBaseInfoHelper's CONF_FILE_PATH lookup; a path that cannot be
            // opened gives null, and an exception while reading is logged and also gives null.
            String confpath = AppBaseInfoHelper.CONF_FILE_PATH.get("application.properties.path");
            return PropertyUtils.genPropFormPath(confpath);
        } catch (Exception e){
            logger.warning("resolver application.properties error"+ e.getMessage());
        }
        return null;
    }

    /**
     * Return the flattened Map with nested key values with period separators.
     *
     * In case of one of the items in the nested map is a collection, the key is in
     * [n] format (with n being the index in the collection)
     * @return the flattened Map
     */
    protected static final Map<String,Object> getFlattenedMap(Map<String, Object> source) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        buildFlattenedMap(result, source, null);
        return result;
    }
    @SuppressWarnings("unchecked")
    private static void buildFlattenedMap(Map<String, Object> result, Map<String, Object> source, String path) {
        Iterator<Entry<String, Object>> iterator = source.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            // With a single argument isNoneBlank is true only for a non-blank path, so top-level
            // keys get no prefix.
            if (StringUtils.isNoneBlank(path)) {
                // Index keys join without a dot, giving c[0] rather than c.[0].
                if (key.startsWith("[")) {
                    key = path + key;
                } else {
                    key = path + '.' + key;
                }
            }
            Object value = entry.getValue();
            if (value instanceof String) {
                result.put(key, value);
            } else if (value instanceof Map) {
                Map<String, Object> map = (Map<String, Object>) value;
                buildFlattenedMap(result, map, key);
            } else if (value instanceof Collection) {
                Collection<Object> collection = (Collection<Object>) value;
                int count = 0;
                for (Object object : collection) {
                    // Each element is wrapped as a one-entry map keyed by its index, so the same
                    // recursion handles scalars, maps and nested lists inside the collection.
                    buildFlattenedMap(result,
                            Collections.singletonMap("[" + (count++) + "]", object), key);
                }
            } else {
                // Null becomes an empty string; other scalars such as numbers and booleans are
                // stored without conversion.
                result.put(key, (value != null ? value : ""));
            }
        }
    }



    public static void main(String[] args) {
        //输出服务元数据地址
        System.out.println(MicURLUtil.getServMetaURL());
        //输出accessKey地址
        System.out.println(MicURLUtil.getAccessKey());
    }
}
