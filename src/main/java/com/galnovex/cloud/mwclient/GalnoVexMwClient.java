/*
 * Starts the middleware client. It first obtains the GalnovexCloudApp instance without keeping it,
 * then passes the IMwStarting type to PluginManager.
 */
package com.galnovex.cloud.mwclient;

import com.galnovex.cloud.middleware.GalnovexCloudApp;
import com.galnovex.cloud.mwclient.itf.IMwClient;
import com.galnovex.cloud.mwclient.itf.IMwStarting;
import com.galnovex.cloud.plugin.PluginManager;

public class GalnoVexMwClient implements IMwClient {
 
	public void start() {
				
		@SuppressWarnings("unused")
		GalnovexCloudApp helloCloudApp = GalnovexCloudApp.getInstance();
		//invoke all plugin start methods
		PluginManager.invoke(IMwStarting.class);
				
	}
 
}
