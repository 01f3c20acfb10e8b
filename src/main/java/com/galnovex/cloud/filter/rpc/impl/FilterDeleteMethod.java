/*
 * Handles DELETE by checking the request token and, if it passes, marking this instance offline,
 * then writing a plain-text result.
 */
package com.galnovex.cloud.filter.rpc.impl;

import com.galnovex.cloud.filter.rpc.itf.FilterMethodItf;
import com.galnovex.cloud.utils.InstanceManagerHolder;
import com.galnovex.cloud.utils.SignVerifyUtilHolder;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FilterDeleteMethod implements FilterMethodItf {
    @Override
    public void doJob(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // Status 200 is set before the token check, so a rejected token is signalled only by the
        // body "offline fail", not by the status code.
        resp.setStatus(HttpServletResponse.SC_OK);
        PrintWriter writer = resp.getWriter();
        if (SignVerifyUtilHolder.verifyToken(req)) {
            // 将实例状态置为注销
            InstanceManagerHolder.offline();
            writer.write("offline ok");
            writer.flush();
            writer.close();
        } else {
            writer.write("offline fail");
            writer.flush();
            writer.close();
        }
    }
}
