package com.galnovex.cloud.middleware.embed.proteus.client.addons.properties;

import java.util.EventObject;

/**
 * Sent to an IReloadablePropertiesListener once the properties of its source have been reloaded.
 */
public class PropertiesReloadedEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public PropertiesReloadedEvent(ReloadableProperties source) {
        super(source);
    }
}
