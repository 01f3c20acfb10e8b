/*
 * Holds one shared integer constant, PLUGIN_START_INDEX, set to 100.
 */
package com.galnovex.cloud.plugin;

public class PluginConstants {
	
	public final static int PLUGIN_START_INDEX = 100;
}
