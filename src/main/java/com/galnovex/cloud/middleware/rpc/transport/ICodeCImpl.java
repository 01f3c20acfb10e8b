/*
 * A plugin subtype implemented by DefaultCodeCAdapter; it declares nothing beyond IPlugin.
 */
package com.galnovex.cloud.middleware.rpc.transport;

import com.galnovex.cloud.plugin.IPlugin;

public interface ICodeCImpl extends IPlugin{
	
}
