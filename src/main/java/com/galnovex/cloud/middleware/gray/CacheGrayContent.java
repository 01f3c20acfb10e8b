/*
 * One method's gray rules, with the rule items regrouped into lists keyed by parameter index,
 * either given directly or built from a GrayRuleMethodContent.
 */
package com.galnovex.cloud.middleware.gray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheGrayContent {
    private String methodName;
    private String[] parameterTypes;
    /**
     * Key is the argument position a rule reads; GrayConfHolder treats key -1 as the global rules,
     * which match every call.
     */
    private Map<Integer,List<RuleItem>> ruleItems;

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String[] getParameterTypes() {
        return parameterTypes;
    }

    public void setParameterTypes(String[] parameterTypes) {
        this.parameterTypes = parameterTypes;
    }

    public Map<Integer,List<RuleItem>> getRuleItems() {
        return ruleItems;
    }

    public void setRuleItems(Map<Integer,List<RuleItem>> ruleItems) {
        this.ruleItems = ruleItems;
    }

    public CacheGrayContent(String methodName, String[] parameterTypes, Map<Integer,List<RuleItem>> ruleItems) {

        this.methodName = methodName;
        this.parameterTypes = parameterTypes;
        this.ruleItems = ruleItems;
    }

    public CacheGrayContent(GrayRuleMethodContent content) {
        this.methodName = content.getMethodName();
        this.parameterTypes = content.getParameterTypes();

        List<RuleItem> rulelist = content.getRuleItems();
        Map<Integer,List<RuleItem>> rulemaps = new HashMap<>();

        // A null rule list from the source content throws NullPointerException here.
        for(RuleItem r : rulelist){

            // Input order is kept within each index: rules at indexes 0, -1, 0 give {0: [first,
            // third], -1: [second]}.
            if( !rulemaps.containsKey(r.getParamIndex()) ){

                List<RuleItem> ruleSubList = new ArrayList<>(10);
                ruleSubList.add(r);

                rulemaps.put(r.getParamIndex(),ruleSubList);
            }
            else{

                // Appending to the existing list keeps the earlier rules for this index ahead of
                // later ones.
                rulemaps.get(r.getParamIndex()).add(r);
            }

        }
        this.ruleItems = rulemaps;

    }


    
}
