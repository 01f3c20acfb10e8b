/*
 * Servlet filter that, on each request, reads the zone from the first cookie named "zone"
 * (case-insensitive), may add that cookie from the createCookie request parameter, and publishes
 * the zone and the read and write timeouts to RPCInvocationInfoProxy before passing the request
 * down the chain. Timeouts are read once in init from init parameters, falling back to 30 * 1000
 * and 60 * 1000, so init must run before doFilter. getSessionZone reads the zone back from the
 * proxy rather than from the filter.
 */
package com.galnovex.cloud.filter;

import com.galnovex.cloud.middleware.iris.RPCInvocationInfoProxy;
import com.galnovex.cloud.utils.StringUtils;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ZoneFilter implements Filter {

    private final String ZONE_KEY = "zone";
    private long readTimeout;
    private long writeTimeout;

    private final long defaultReadTimeout = 30 * 1000L; // Default 30s
    private final long defaultWriteTimeout = 60 * 1000L; // Default 1min

    public ZoneFilter() {
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        String readTimeoutStr = filterConfig.getInitParameter("readTimeout");
        String writeTimeoutStr = filterConfig.getInitParameter("writeTimeout");
        if (StringUtils.isNotBlank(readTimeoutStr)) {
            // The parsed value is used as is, with no unit conversion, so it must be in the unit
            // of the defaults (for example "30000" to match 30 * 1000); text such as "30s" makes
            // Long.parseLong throw NumberFormatException out of init.
            readTimeout = Long.parseLong(readTimeoutStr);
        } else {
            readTimeout = defaultReadTimeout;
        }
        if (StringUtils.isNotBlank(writeTimeoutStr)) {
            writeTimeout = Long.parseLong(writeTimeoutStr);
        } else {
            writeTimeout = defaultWriteTimeout;
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        // the zone of this request only: concurrent requests each keep their own
        String sessionZone = null;
        Cookie[] cookies = httpRequest.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                // Only the first matching cookie counts; the break ignores any later duplicate.
                if (ZONE_KEY.equalsIgnoreCase(cookie.getName())) {
                    sessionZone = cookie.getValue();
                    break;
                }
            }
        }
        String createCookie = httpRequest.getParameter("createCookie");
        // The cookie is added only when the request carried no zone cookie. The client gets it in
        // this response, but sessionZone stays null for this request, so the proxy receives a null
        // zone this time and the new zone only takes effect on the next request.
        if (sessionZone == null && StringUtils.isNoneBlank(createCookie)) {
            httpResponse.addCookie(new Cookie(ZONE_KEY, createCookie));
        }
        RPCInvocationInfoProxy.setReadTimeout(readTimeout);
        RPCInvocationInfoProxy.setWriteTimeout(writeTimeout);
        // sessionZone is null here whenever no zone cookie was sent.
        RPCInvocationInfoProxy.setInstanceZone(sessionZone);
        // The finally block clears the proxy values even when the chain throws, so they do not
        // carry into the next request on this thread.
        try {
            chain.doFilter(httpRequest, response);
        } finally {
            RPCInvocationInfoProxy.reset();
        }
    }

    /**
     * The zone of the request the calling thread is serving.
     */
    public String getSessionZone() {
        return RPCInvocationInfoProxy.getInstanceZone();
    }

    @Override
    public void destroy() {

    }
}
