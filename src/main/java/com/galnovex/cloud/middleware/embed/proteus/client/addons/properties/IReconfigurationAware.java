package com.galnovex.cloud.middleware.embed.proteus.client.addons.properties;

/**
 * An interface that marks a bean as being capable of handling event
 * notifications through
 * {@link #beforeReconfiguration()} and
 * {@link #afterReconfiguration()}.
 * 
 */
public interface IReconfigurationAware {

	/**
	 * Called before reconfiguration takes place.
	 * 
	 * @throws Exception
	 *             unhandled problem during event reconfiguration
	 */
	void beforeReconfiguration() throws Exception;

	/**
	 * Called after a successful reconfiguration has taken place.
	 * 
	 * @throws Exception
	 *             unhandled problem during event reconfiguration
	 */
	void afterReconfiguration() throws Exception;
}
