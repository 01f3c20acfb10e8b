/*
 * The Implement annotation names the class behind this startup contract and marks it singleton.
 */
package com.galnovex.cloud.middleware.embed.proteus.client;

import com.galnovex.cloud.mw.serv.Implement;
import com.galnovex.cloud.mwclient.itf.IMwStarting;

@Implement(value="com.galnovex.cloud.middleware.embed.proteus.client.ProteusConfIMwStartingExecuteProcessor",singleton=true)
public interface ProteusConfIMwStartingExecuteItf extends IMwStarting{

}
