/*
 * A client service resolved as a singleton; MwClientStartUp.starup calls start.
 */
package com.galnovex.cloud.mwclient.itf;

import com.galnovex.cloud.mw.serv.Implement;

@Implement(value = "com.galnovex.cloud.mwclient.GalnoVexMwClient", singleton = true)
public interface IMwClient {
	void start();
}
