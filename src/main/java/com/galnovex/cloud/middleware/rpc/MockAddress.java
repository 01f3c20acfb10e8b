/*
 * Rewrites an RPC target URL so the call goes to a fixed ip:port configured for the service
 * instance, in place of the discovered address. transToMock asks getMockAdd for an override.
 * getMockAdd loads mock.properties from the classpath and looks up a key built from the instance's
 * app name, provider id and "profile" metadata. When a value exists, the first IPv4 ip:port in the
 * URL is replaced with it. The file is read again on every lookup and nothing is cached, and a
 * missing or unreadable file means no override.
 */
package com.galnovex.cloud.middleware.rpc;

import com.netflix.appinfo.InstanceInfo;
import com.galnovex.cloud.middleware.PropertyUtils;
import com.galnovex.cloud.middleware.iris.discovery.GalnovexDataCenterInstanceConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * mock地址的方式,直接通过ip+:+port方式调用
*/
public class MockAddress {

    private Logger logger = LoggerFactory.getLogger(getClass());

    private static String mockFile = "classpath:/mock.properties";

    /**
     * 将url的地址直接替换
     * @param vipUrl
     * @param instance
     * @return
     * @throws URISyntaxException
     */
    public URI transToMock(URI vipUrl, InstanceInfo instance) throws URISyntaxException {
        String url = vipUrl.toString();
        // Matches a dotted IPv4 address whose first octet is 1-255 and whose others are 0-255,
        // then a colon and any run of digits; a host name does not match, so replaceFirst leaves
        // such a URL unchanged.
        String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}:\\d*";// 用来匹配ip:port
        Pattern pat = Pattern.compile(rexp);
        Matcher mat = pat.matcher(url);
        String mock = getMockAdd(instance);
        if (StringUtils.isNotBlank(mock)) {
            String mockurl = mat.replaceFirst(mock);
            return new URI(mockurl);
        } else {
            return vipUrl;
        }
    }

    /**
     * 获取 mock.properties 中指定的mock 地址
     * @param instance
     * @return mock地址(ip:port),未配置时为null
     */
    public String getMockAdd(InstanceInfo instance) {
        Properties pro = this.getPropertiesInfo();
        if (pro != null) {
            return this.parseMockApp(instance, pro);
        } else {
            return null;
        }
    }

    /**
     * mock.properties 为mock相关的配置文件
     * @return
     */
    private Properties getPropertiesInfo() {
        InputStream inStream = null;
        try {
            inStream = PropertyUtils.getInputStreamFromPath(mockFile);
            Properties props = new Properties();
            props.load(inStream);
            return props;
        } catch (Exception e) {
            logger.error("从classpath下没有找到 mock.properties : " + e.getMessage());
            return null;
        } finally {
            try {
                if (inStream != null){
                    inStream.close();
                }   
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析配置文件的key,值 获取对应的mock
     * @param instance
     * @param pro
     * @return
     */
    private String parseMockApp(InstanceInfo instance, Properties pro) {
        String providerId = GalnovexDataCenterInstanceConfig.getProviderId(instance);
        String appName = instance.getAppName();
        String profile = instance.getMetadata().get("profile");
        // The key is lowercased after joining, so app ORDER, provider P1 and profile dev give
        // order@p1@dev and file entries must be lowercase; a missing profile entry becomes the
        // text null inside the key.
        String key = appName + "@" + providerId + "@" + profile;
        return pro.getProperty(key.toLowerCase());
    }
}
