/*
 * Checks once, at class load, whether the running Java is newer than 1.6, and traceId uses that
 * flag to choose its random source.
 */
package com.galnovex.cloud.middleware.model;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * @Classname PlatformUtil
 *
 */
public class PlatformUtil {
    private static String javaVersion = "1.6";

    private static boolean isHighJava = false;

    private static final int JAVA_VERSION_MIN_LENGTH = 3;

    private static final double JDK_6_VERSION = 1.6;

    static {
        try {
            javaVersion = System.getProperty("java.version");
            System.out.println("javaVersion=" + javaVersion);
            if (null != javaVersion && javaVersion.length() >= JAVA_VERSION_MIN_LENGTH) {
                // e.g. "1.7.0_01" => "1.7"
                javaVersion = javaVersion.substring(0, JAVA_VERSION_MIN_LENGTH);
                // "17.0.2" truncates to "17.", which parses as 17.0. A value shorter than three
                // characters, or one that fails to parse, leaves isHighJava false.
                Double version = Double.parseDouble(javaVersion);

                if (version > JDK_6_VERSION) {
                    isHighJava = true;
                }
            }
        } catch (Throwable t) {
            System.out.println("obtain Java version failed, default 1.6");
        }
    }

    public static String getJavaVersion() {
        return javaVersion;
    }

    public static long traceId() {

        if (isHighJava) {
            return ThreadLocalRandom.current().nextLong();
        } else {
            // This branch builds a new generator seeded from the clock on every call.
            return new Random(System.nanoTime()).nextLong();
        }
    }

}
