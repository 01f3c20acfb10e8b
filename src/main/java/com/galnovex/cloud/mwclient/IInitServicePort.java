/*
 * Declares SetPort, which takes a servlet context and a port string; @Implement names its
 * implementation as a singleton.
 */
package com.galnovex.cloud.mwclient;

import com.galnovex.cloud.mw.serv.Implement;

import javax.management.MalformedObjectNameException;
import javax.servlet.ServletContext;

@Implement(value = "com.galnovex.cloud.mwclient.InitServicePort", singleton = true)
public interface IInitServicePort {
	
	Integer SetPort(ServletContext sc, String port) throws MalformedObjectNameException;
}
