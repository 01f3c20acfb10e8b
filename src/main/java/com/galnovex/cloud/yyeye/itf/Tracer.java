/*
 * Static helpers that record trace tags through ITracePublicService, under the fixed business-code
 * or business-name tag names or under a name the caller chooses.
 */
package com.galnovex.cloud.yyeye.itf;

import com.galnovex.cloud.mw.MwLocator;

public class Tracer {
  private static final String BUSICODE = "BUSICODE";
  private static final String BUSINAME = "BUSINAME";

  public static void setBusiCode(String businessCode) {
    // The service is looked up again on every call rather than held in a field.
    MwLocator.lookup(ITracePublicService.class).tag(BUSICODE, businessCode);
  }

  public static void setBusiName(String businessName) {
    MwLocator.lookup(ITracePublicService.class).tag(BUSINAME, businessName);
  }

  public static void addTag(String tagName, String tagValue) {
    MwLocator.lookup(ITracePublicService.class).tag(tagName, tagValue);
  }
}
