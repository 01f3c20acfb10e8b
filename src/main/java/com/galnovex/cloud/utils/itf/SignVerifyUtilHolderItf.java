/*
 * Declares a check on an incoming HTTP servlet request that answers true or false on its token.
 */
package com.galnovex.cloud.utils.itf;

import com.galnovex.cloud.mw.serv.Implement;

import javax.servlet.http.HttpServletRequest;

@Implement(value = "com.galnovex.cloud.executor.SignVerifyUtilHolderExecutor", singleton = true)
public interface SignVerifyUtilHolderItf {
  public boolean verifyToken(HttpServletRequest request);
}
