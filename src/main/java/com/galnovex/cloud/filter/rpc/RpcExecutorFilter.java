/*
 * Servlet filter that hands every request it sees to RpcExecutor, which picks the handler from the
 * request's HTTP method. It never passes the request on down the filter chain, so whatever the
 * handler writes is the whole response. Its init and destroy methods do nothing.
 */
package com.galnovex.cloud.filter.rpc;

import com.galnovex.cloud.middleware.model.ILogFactory;
import com.galnovex.cloud.middleware.model.ILogger;
import com.galnovex.cloud.middleware.rpc.RpcInvokerServlet;
import com.galnovex.cloud.mw.MwLocator;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RpcExecutorFilter implements Filter {
    final static ILogger logger = MwLocator.lookup(ILogFactory.class)
            .getLogger(RpcInvokerServlet.class);

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    /**
     * @param request    必须是 HttpServletRequest 类型！否则执行 {@link ClassCastException}!
     * @param response   必须是 HttpServletResponse 类型！否则执行 {@link ClassCastException}!
     * @param filterChain
     * @throws IOException
     * @throws ServletException
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
            throws IOException, ServletException {
        // The casts run before any dispatch, so a non-HTTP request or response fails here with
        // ClassCastException, as the Javadoc warns.
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse resp = (HttpServletResponse) response;
        // getMethod returns the name as sent, for example "DELETE", and that name must match a key
        // in RpcExecutor's table.
        RpcExecutor.dojob(req.getMethod(), req, resp);
    }

    @Override
    public void destroy() {
    }
}
