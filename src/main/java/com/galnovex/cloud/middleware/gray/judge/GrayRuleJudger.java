package com.galnovex.cloud.middleware.gray.judge;

import com.galnovex.cloud.middleware.gray.judge.operator.GrayRuleOperatorItf;
import com.galnovex.cloud.middleware.gray.judge.operator.IntOperator;
import com.galnovex.cloud.middleware.gray.judge.operator.StringOperator;

import java.util.HashMap;
import java.util.Map;

public class GrayRuleJudger {

	/**
	 * Keys are lowercased class names: "int", "java.lang.integer" and "java.lang.string". A
	 * paramType of just "Integer" or "String" matches no key, so its rule is not met.
	 */
	private static Map<String, GrayRuleOperatorItf> operators = new HashMap<>();
	
	static {
		operators.put(int.class.getName().toLowerCase(), IntOperator.getInstance());
		operators.put(Integer.class.getName().toLowerCase(), IntOperator.getInstance());
		operators.put(String.class.getName().toLowerCase(), StringOperator.getInstance());
	}
	
	/**
	 * 按参数类型选择操作类并判断参数值是否满足规则
	 */
	public static boolean Judge(Integer paramIndex,String paramType,String paramValue,String ruleValue,String operatorName){
		
		if(paramIndex==-1){
		}
		
		// Lowercased and trimmed so "java.lang.String " finds the same operator as
		// "java.lang.string".
		String pt =paramType.toLowerCase().trim();
		return operators.containsKey(pt) && operators.get(pt).run(operatorName, paramValue, ruleValue);
	}
	
}
