/*
 * Dispatches each HTTP request to one of three handlers by its method name. GET, POST and DELETE
 * each map to a single shared handler instance, held in a static table that is filled once at
 * class load. Any other method gets a 405 reply, and no handler runs.
 */
package com.galnovex.cloud.filter.rpc;

import com.galnovex.cloud.filter.rpc.impl.FilterDeleteMethod;
import com.galnovex.cloud.filter.rpc.impl.FilterGetMethod;
import com.galnovex.cloud.filter.rpc.impl.FilterPostMethod;
import com.galnovex.cloud.filter.rpc.itf.FilterMethodItf;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RpcExecutor {
    private final static FilterMethodItf get = new FilterGetMethod();
    private final static FilterMethodItf post = new FilterPostMethod();
    private final static FilterMethodItf delete = new FilterDeleteMethod();
    /**
     * Keys are compared exactly, so a lowercase "get" misses the table and gets 405.
     */
    private final static Map<String, FilterMethodItf> cacheMethod = new HashMap<>(6);

    static {
        cacheMethod.put("GET", get);
        cacheMethod.put("POST", post);
        cacheMethod.put("DELETE", delete);
    }

    public static void dojob(String httpMethod, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        FilterMethodItf method = cacheMethod.get(httpMethod);
        if (method == null) {
            resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            return;
        }
        method.doJob(req, resp);
    }
}
