/*
 * Lazily creates one application object whose construction prints the banner and then runs
 * EnvAssembler.start. getInstance guards that creation with double-checked locking on a volatile
 * field.
 */
package com.galnovex.cloud.middleware;

import com.galnovex.cloud.middleware.framework.PreventAppStartException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * galnovex cloud 应用启动入口
 */
public class GalnovexCloudApp {

    private static final Logger logger = LoggerFactory.getLogger(GalnovexCloudApp.class);
    private static final Object lock = new Object();
    private volatile static GalnovexCloudApp app;

    private GalnovexCloudApp(Object nil) {

    }

    private GalnovexCloudApp() throws PreventAppStartException {
        GalnovexCloudBanner.printBanner(System.out);

        EnvAssembler.start();
    }

    public static GalnovexCloudApp getInstance() {
        // The second null check under lock lets only one thread construct the object, and volatile
        // makes the finished object visible to the others.
        if (app == null) {
            synchronized (lock) {
                if (app == null) {
                    try {
                        app = new GalnovexCloudApp();
                    } catch (PreventAppStartException e) {
                        logger.error("init yonyoucloud app fail." + e.getMessage(), e);
                        // A failed start leaves app null, so a later call tries again and prints
                        // the banner again. The thrown exception carries only the message; the
                        // cause is in the log.
                        throw new RuntimeException("init yonyoucloud app fail." + e.getMessage());
                    }
                }
            }
        }
        return app;
    }

}
