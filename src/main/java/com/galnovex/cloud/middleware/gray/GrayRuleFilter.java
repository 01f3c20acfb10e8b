/*
 * Static doFilter hook taking a RemoteInvocation; it returns at once without acting.
 */
package com.galnovex.cloud.middleware.gray;

import com.galnovex.cloud.middleware.iris.RemoteInvocation;

public class GrayRuleFilter {

    public static void doFilter(RemoteInvocation invocation){

        return ;
    }
}
