/*
 * A plugin subtype that declares no members beyond IPlugin.
 */
package com.galnovex.cloud.mwclient.itf;

import com.galnovex.cloud.plugin.IPlugin;

public interface IMwStarting extends IPlugin {
}
