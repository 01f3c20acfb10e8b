/*
 * Declares tagging with a name and a value; this annotation sets no singleton flag.
 */
package com.galnovex.cloud.yyeye.itf;

import com.galnovex.cloud.mw.serv.Implement;

@Implement(value = "com.galnovex.cloud.tracer.TracePublicService")
public interface ITracePublicService {
  void tag(String tagName, String tagValue);
}
