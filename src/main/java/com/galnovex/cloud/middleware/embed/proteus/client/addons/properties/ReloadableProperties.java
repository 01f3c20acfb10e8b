/*
 * Exposes a Properties object and lets IReloadablePropertiesListener callbacks be added or
 * removed, with removal returning a boolean.
 */
package com.galnovex.cloud.middleware.embed.proteus.client.addons.properties;

import java.util.Properties;

public interface ReloadableProperties {
    Properties getProperties();
    
    void addReloadablePropertiesListener(IReloadablePropertiesListener listener);

    boolean removeReloadablePropertiesListener(IReloadablePropertiesListener listener);
}
