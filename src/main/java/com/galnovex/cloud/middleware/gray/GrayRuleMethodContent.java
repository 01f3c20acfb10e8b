package com.galnovex.cloud.middleware.gray;

import java.util.List;

/**
 * The raw rules of one method, read from the rule file in file order.
 */
public class GrayRuleMethodContent {
    private String methodName;
    private String[] parameterTypes;
    private List<RuleItem> ruleItems;

    public String getMethodName() {
        return methodName;
    }

    public String[] getParameterTypes() {
        return parameterTypes;
    }

    public List<RuleItem> getRuleItems() {
        return ruleItems;
    }
}
