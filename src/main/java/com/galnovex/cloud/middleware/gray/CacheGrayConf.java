/*
 * Indexed form of the gray rules, keyed by method signature; the GrayConf constructor turns each
 * raw entry into a CacheGrayContent that groups its rules by parameter index.
 */
package com.galnovex.cloud.middleware.gray;

import java.util.HashMap;
import java.util.Map;

public class CacheGrayConf {

    public CacheGrayConf(HashMap<String, CacheGrayContent> GrayRuleMap) {
        this.GrayRuleMap = GrayRuleMap;
    }

    public HashMap<String, CacheGrayContent> getGrayRuleMap() {
        return GrayRuleMap;
    }

    public void setGrayRuleMap(HashMap<String, CacheGrayContent> grayRuleMap) {
        GrayRuleMap = grayRuleMap;
    }

    public HashMap<String,CacheGrayContent> GrayRuleMap;

    // 重载一个构造方法用于灰度规则的解析
    public CacheGrayConf(GrayConf grayConf){

        // A new map is filled, so later changes to the GrayConf map do not show here; a null raw
        // map throws NullPointerException in the loop.
        GrayRuleMap = new HashMap<>(10);
        HashMap<String,GrayRuleMethodContent> raw_GrayRuleMap = grayConf.getGrayRuleMap();

        for(Map.Entry<String,GrayRuleMethodContent> entry : raw_GrayRuleMap.entrySet() ){

            GrayRuleMap.put(entry.getKey(),new CacheGrayContent(entry.getValue()));

        }


    }
}
