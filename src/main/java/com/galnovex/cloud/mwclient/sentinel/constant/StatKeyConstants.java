/*
 * Shared constants for call-result statuses, the names of the two Sentinel plugin processors, an
 * entry key, the plugin name, and the message and numeric code pairs for access-denied and
 * over-limit errors.
 */
package com.galnovex.cloud.mwclient.sentinel.constant;

/**
 * 服务调用结果 status
 */

public class StatKeyConstants {

  /**
   * 服务调用成功 status
   */
  public static final String STAT_SUCCESS = "success";
  /**
   * 服务调用失败 status
   */
  public static final String STAT_FAILED = "failed";
  /**
   * 服务调用异常 status
   */
  public static final String EXCEPTION = "exception";

  public static final String SENTINEL_PLUGIN_BEFOREEXECUTE = "SentinelBeforeExecuteProcessor";

  public static final String SENTINEL_PLUGIN_AFTEREXECUTE = "SentinelAfterExecuteProcessor";

  public static final String SENTINEL_ENTRY = "sentinel_entry";

  public static final String SENTINEL_PLUGIN_NAME = "sentinel_plugin";

  public static final String SENTINEL_AUTH_EXCEPTION_MSG = "sentinel error 4001 No access to the service";

  /**
   * Same number as the one written into SENTINEL_AUTH_EXCEPTION_MSG, so a change to either should
   * change both.
   */
  public static final Integer SENTINEL_AUTH_EXCEPTION_CODE = 4001;

  public static final String SENTINEL_BLOCK_EXCEPTION_MSG = "sentinel error 4002 exceeds the maximum limit ";

  /**
   * Same number as the one written into SENTINEL_BLOCK_EXCEPTION_MSG.
   */
  public static final Integer SENTINEL_BLOCK_EXCEPTION_CODE = 4002;

}
