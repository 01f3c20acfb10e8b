package com.galnovex.cloud.utils.itf;

import com.galnovex.cloud.mw.serv.Implement;

/**
 * Bound by name to its implementing class; one shared instance serves every caller.
 */
@Implement(value = "com.galnovex.cloud.mwclient.servmeta.utils.EsbServMetaUtilsExecutor", singleton = true)
public interface EsbServMetaHolderItf {
  boolean uploadServMeta(Class<?> api);

  /**
   * Same upload, with the access key, access secret and app code passed in by the caller.
   */
  boolean uploadServMeta(Class<?> api, String accessKey, String accessSecret,
      String appcode);

  boolean uploadAll();

  void addServMeta(Class<?> api);

  boolean delServMeta(Class<?> api);

  boolean delServMeta(Class<?> api, String accessKey, String accessSecret,
      String appcode);

  boolean uploadServMetaByJson(String servMetaJson);
}
