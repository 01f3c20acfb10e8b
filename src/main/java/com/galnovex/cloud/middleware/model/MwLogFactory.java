/*
 * Static helpers that look up the ILogFactory through MwLocator on every call and pass the
 * arguments to its matching getLogger overload.
 */
package com.galnovex.cloud.middleware.model;

import com.galnovex.cloud.mw.MwLocator;

public class MwLogFactory {

    public static ILogger getLogger(Class<?> clz, String loggerInstanceName) {
        return MwLocator.lookup(ILogFactory.class).getLogger(clz, loggerInstanceName);
    }

    public static ILogger getLogger(Class<?> clz) {
        return MwLocator.lookup(ILogFactory.class).getLogger(clz);
    }

}
