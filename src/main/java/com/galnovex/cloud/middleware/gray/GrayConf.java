/*
 * Raw gray rule configuration read from JSON, mapping each method signature such as
 * foo(java.lang.String) to its GrayRuleMethodContent; CacheGrayConf builds its indexed form from
 * this.
 */
package com.galnovex.cloud.middleware.gray;

import java.util.HashMap;

public class GrayConf {

    public HashMap<String,GrayRuleMethodContent> getGrayRuleMap() {
        return GrayRuleMap;
    }

    public void setGrayRuleMap(HashMap<String,GrayRuleMethodContent> grayRuleMap) {
        GrayRuleMap = grayRuleMap;
    }

    public HashMap<String,GrayRuleMethodContent> GrayRuleMap;

    public GrayConf(HashMap<String,GrayRuleMethodContent> GrayRuleMap) {
        this.GrayRuleMap = GrayRuleMap;
    }
}
