/*
 * Callback that ReloadableProperties holders call with a PropertiesReloadedEvent.
 */
package com.galnovex.cloud.middleware.embed.proteus.client.addons.properties;

public interface IReloadablePropertiesListener
{
  void propertiesReloaded(PropertiesReloadedEvent event);
}
