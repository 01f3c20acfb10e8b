/*
 * Resolves the client access key and secret once, when the class is first loaded. The static block
 * reads accessclient.properties from the classpath into PROPS, then takes the credentials from a
 * system property or environment variable, falling back to that file. SignUtils reads the two
 * public fields as its default credentials.
 */
package com.galnovex.cloud.auth.sdk.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccessConstants {
    private static final Logger LOGGER = LoggerFactory.getLogger(AccessConstants.class);

    /** 客户端的key. */
    public static String ACCESS_KEY = null;
    /** 用于类似加密算法中的私钥. */
    public static String ACCESS_SECRET = null;

    /**
     * Same literal that SignUtils removes from the request parameters before signing.
     */
    public static final String TOKEN_NAME = "YYCtoken";

    private static Properties PROPS = new Properties();

    static {
        // Must run before initConstants, whose fallback reads PROPS; a file absent from the
        // classpath leaves PROPS empty, so both fields end up null.
        initProps();
        initConstants();
    }

    private static void initProps() {
        InputStream in = null;

        try {
            in = AccessConstants.class.getClassLoader().getResourceAsStream("accessclient.properties");
            if (in != null) {
                PROPS.load(in);
            }
        } catch (Exception e) {
            LOGGER.warn("Properties file (accessclient.properties) not found in classpath.");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LOGGER.error("Fail to Close inputStream when init access constants.", e);
                }
            }
        }
    }

    private static void initConstants() {
        String key = resolveSystemProperty("clientAccessKey");
        String secret = resolveSystemProperty("clientAccessSecret");
        // Only a non-blank key selects the system source, and the secret is then taken from it
        // too, even if blank; the file is not consulted for either value.
        if (StringUtils.isNotBlank(key)) {
            ACCESS_KEY = key;
            ACCESS_SECRET = secret;
        } else {
            ACCESS_KEY = PROPS.getProperty("clientAccessKey");
            ACCESS_SECRET = PROPS.getProperty("clientAccessSecret");
        }
    }

    private static String resolveSystemProperty(String key) {
        try {
            String value = System.getProperty(key);
            // A system property wins; the environment variable of the same name is tried only when
            // the property is blank.
            if (StringUtils.isBlank(value)) {
                value = System.getenv(key);
            }
            return value;
        } catch (Exception ex) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Could not access system property '" + key + "': " + ex);
            }
            return null;
        }
    }

}
