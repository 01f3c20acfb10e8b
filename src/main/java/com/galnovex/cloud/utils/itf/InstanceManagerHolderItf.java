/*
 * Declares a single no-argument offline operation for the named implementation class to supply.
 */
package com.galnovex.cloud.utils.itf;

import com.galnovex.cloud.mw.serv.Implement;

@Implement(value = "com.galnovex.cloud.executor.InstanceManagerHolderExecutor", singleton = true)
public interface InstanceManagerHolderItf {
  public void offline();
}
