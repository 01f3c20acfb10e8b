package com.galnovex.cloud.filter;

import brave.Tracing;
import brave.servlet.TracingFilter;

import com.galnovex.cloud.AppUtils;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class MwClientFilter implements Filter {

  /**
   * Builds a Tracing whose service name is the appCode system property, which may be null. The
   * TracingFilter is stored in the ServletContext under the TracingFilter class name.
   */
  public void init(FilterConfig filterConfig) throws ServletException {
    String appCode = AppUtils.getAppCode();
    Tracing tracing = Tracing.newBuilder()
        .localServiceName(appCode)
        .build();
    Filter tracingFilter = TracingFilter.create(tracing);

    // save the filter to ServletContext
    filterConfig.getServletContext().setAttribute(TracingFilter.class.getName(), tracingFilter);
  }

  @Override
  public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
      FilterChain filterChain) throws IOException, ServletException {
    // use the tracing filter saved in the ServletContext by init, if any; otherwise pass through
    Filter currentTracingFilter = (Filter)servletRequest.getServletContext().getAttribute(TracingFilter.class.getName());
    // With no filter in the ServletContext, the request goes straight down the chain untraced.
    if (currentTracingFilter == null) {
      filterChain.doFilter(servletRequest, servletResponse);
    }else{
      currentTracingFilter.doFilter(servletRequest, servletResponse, filterChain );
    }
  }


  @Override
  public void destroy() {
  }
}
