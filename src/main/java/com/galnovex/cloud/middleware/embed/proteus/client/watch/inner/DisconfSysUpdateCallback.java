/*
 * Default system reload callback: on a config change it hands the group and key to the core
 * processor's updateOneConfAndCallback and ignores the config type.
 */
package com.galnovex.cloud.middleware.embed.proteus.client.watch.inner;

import com.galnovex.cloud.middleware.embed.proteus.client.common.constants.DisConfigTypeEnum;
import com.galnovex.cloud.middleware.embed.proteus.client.common.update.IDisconfSysUpdate;
import com.galnovex.cloud.middleware.embed.proteus.client.core.processor.DisconfCoreProcessor;

/**
 * Description: 系统自带的默认更新回调
 */
public class DisconfSysUpdateCallback implements IDisconfSysUpdate {

    @Override
    public void reload(DisconfCoreProcessor disconfCoreMgr, DisConfigTypeEnum disConfigTypeEnum, String group,
            String keyName) throws Exception {

        // Any exception from the update reaches the caller, since reload declares throws
        // Exception.
        disconfCoreMgr.updateOneConfAndCallback(group, keyName);
    }

}
