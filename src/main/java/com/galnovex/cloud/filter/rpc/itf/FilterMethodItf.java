/*
 * Contract for one HTTP-method handler: RpcExecutor picks an implementation by method name and
 * gives it the whole request and response.
 */
package com.galnovex.cloud.filter.rpc.itf;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface FilterMethodItf {
    /**
     * 处理http请求
     * @param req
     * @param resp
     * @throws IOException
     */
    public void doJob(HttpServletRequest req, HttpServletResponse resp)throws IOException;
}
