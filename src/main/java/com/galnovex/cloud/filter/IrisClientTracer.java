/*
 * Wraps Brave HTTP tracing for an Iris client. The constructor takes the tracer from the given
 * HttpTracing and builds a client handler paired with IrisClientAdapter. The static setHeader
 * writes one header onto a servlet response.
 */
package com.galnovex.cloud.filter;

import brave.Tracer;
import brave.http.HttpClientHandler;
import brave.http.HttpTracing;

import com.galnovex.cloud.adapter.IrisClientAdapter;

import javax.servlet.http.HttpServletResponse;

public class IrisClientTracer {

  private Tracer tracer;
  private HttpClientHandler httpClientHandler;

  public IrisClientTracer(HttpTracing httpTracing) {
    tracer = httpTracing.tracing().tracer();
    httpClientHandler = HttpClientHandler.create(httpTracing, new IrisClientAdapter());
  }

  public static void setHeader(HttpServletResponse response, String name, String value) {
      response.setHeader(name, value);
  }
}
