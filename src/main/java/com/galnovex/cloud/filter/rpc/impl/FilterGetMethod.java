/*
 * Handles GET as a liveness reply: it writes "ok" and adds an rpc.destInst header that carries
 * this instance's identifier, built from the app code, provider id and profile.
 */
package com.galnovex.cloud.filter.rpc.impl;

import com.galnovex.cloud.filter.rpc.itf.FilterMethodItf;
import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.utils.ServInstUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FilterGetMethod implements FilterMethodItf {
    /**
     * Shared by all requests once built. It stays null until the first GET, and a later GET
     * rebuilds it only while it is still null.
     */
    private static String INST_IDENTIFIER = null;

    @Override
    public void doJob(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        resp.setStatus(HttpServletResponse.SC_OK);
        PrintWriter writer = resp.getWriter();
        if (null == INST_IDENTIFIER) {
            INST_IDENTIFIER = ServInstUtils.buildInstIdentifier(AppRuntimeEnvironment.getAppCode(),
                    AppRuntimeEnvironment.getProviderId(), AppRuntimeEnvironment.getProfile());
            if (null == INST_IDENTIFIER) {
                throw new RuntimeException("实例ID不能为空:" + INST_IDENTIFIER);
            }
        }
        resp.addHeader("rpc.destInst", INST_IDENTIFIER);
        writer.write("ok");
        writer.flush();
        writer.close();
    }
}
