/*
 * Holds one group's settings, which CustomClientCfgHelper reads: its group id, a master flag kept
 * as text, and the group's Properties.
 */
package com.galnovex.cloud.middleware.embed.proteus.client.config;

import java.util.Properties;

/**
 * 分组配置属性类
 */
public class CustomClientConfig {

    private String groupId;

    /**
     * Kept as a string; the helper treats only the exact value "true" as master.
     */
    private String master = "false";

    private Properties pros;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMaster() {
        return master;
    }

    public void setMaster(String master) {
        this.master = master;
    }

    public Properties getPros() {
        return pros;
    }

    public void setPros(Properties pros) {
        this.pros = pros;
    }
}
