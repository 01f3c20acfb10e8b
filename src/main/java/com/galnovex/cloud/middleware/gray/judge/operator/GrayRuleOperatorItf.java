/*
 * Tests a parameter value against a rule value under a named operator.
 */
package com.galnovex.cloud.middleware.gray.judge.operator;

public interface GrayRuleOperatorItf {

	boolean run(String operator,String paramValue, String ruleValue);
	
}
