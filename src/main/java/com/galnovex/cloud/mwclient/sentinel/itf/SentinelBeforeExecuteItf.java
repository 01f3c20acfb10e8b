/*
 * Plugin interface whose backing class is named in the Implement annotation, with singleton set,
 * for the before-execute step.
 */
package com.galnovex.cloud.mwclient.sentinel.itf;

import com.galnovex.cloud.mw.serv.Implement;
import com.galnovex.cloud.plugin.IPlugin;

@Implement(value = "com.galnovex.cloud.mwclient.sentinel.isolate.SentinelBeforeExecuteProcessor", singleton = true)
public interface SentinelBeforeExecuteItf extends IPlugin {

}
