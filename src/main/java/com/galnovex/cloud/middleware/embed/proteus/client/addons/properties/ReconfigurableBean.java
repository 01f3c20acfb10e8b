package com.galnovex.cloud.middleware.embed.proteus.client.addons.properties;

/**
 * A reconfigurable object.
 * 
 */
public interface ReconfigurableBean {

	/**
	 * Force a reload.
	 * 
	 * @throws Exception
	 *             unhandled reconfiguration problem
	 */
	void reloadConfiguration() throws Exception;
}
