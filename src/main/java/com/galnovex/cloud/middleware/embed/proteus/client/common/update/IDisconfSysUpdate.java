package com.galnovex.cloud.middleware.embed.proteus.client.common.update;

import com.galnovex.cloud.middleware.embed.proteus.client.common.constants.DisConfigTypeEnum;
import com.galnovex.cloud.middleware.embed.proteus.client.core.processor.DisconfCoreProcessor;

public interface IDisconfSysUpdate {
    /**
     * Gets the core processor together with the config type, the group and the key to fetch
     * again.
     */
    void reload(DisconfCoreProcessor disconfCoreProcessor,
                DisConfigTypeEnum disConfigTypeEnum, String group, String key) throws Exception;
}
