package com.galnovex.cloud.middleware.gray;

/**
 * One gray rule, read from the rule file: the argument index it tests (-1 = a global rule), the
 * argument's type name, the rule value, the operator name and the version it routes to.
 */
public class RuleItem {
    private Integer paramIndex;
    private String type;
    private String value;
    private String rule;
    private String version;

    public Integer getParamIndex() {
        return paramIndex;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getRule() {
        return rule;
    }

    public String getVersion() {
        return version;
    }
}
