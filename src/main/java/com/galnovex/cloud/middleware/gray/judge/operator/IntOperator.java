/*
 * Evaluates integer gray rules by turning the operator name into a method name: run lowercases and
 * trims the operator and both values, then looks up a public method of this class that takes two
 * Strings and calls it reflectively. The shared instance is built lazily by getInstance.
 */
package com.galnovex.cloud.middleware.gray.judge.operator;

import com.galnovex.cloud.utils.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Int类型规则的操作类
 * 
 */
public class IntOperator implements GrayRuleOperatorItf {

	public static volatile IntOperator instance;

	
	public static IntOperator getInstance(){
		// Double-checked locking: the volatile field publishes a fully built instance, and the
		// recheck under the lock keeps two threads from both creating one.
		if(instance!=null) return instance;
		synchronized(IntOperator.class){
			if(instance!=null) return instance;
			instance = new IntOperator();
		}
		return instance;
	}
	
	
	/**
	 * 根据规则执行操作并返回结果
	 */
	@Override
	public boolean run(String operator,String paramValue, String ruleValue) {
		
		if(operator==null) return false;
		
		boolean result=false;
		
		String op = operator.toLowerCase().trim();
		
		String pv=null;
		String rv=null;
		
		// A blank value stays null, so the numeric operators then fail in parseInt and notnull
		// reports false.
		if(!StringUtils.isBlank(paramValue)){		
			pv = paramValue.toLowerCase().trim();
		}
		
		if(!StringUtils.isBlank(ruleValue)){		
			rv = ruleValue.toLowerCase().trim();
		}
		
		try {
			// 操作名即本类中同名方法,通过反射调用
			Method md = IntOperator.class.getMethod(op, new Class[]{String.class,String.class});
			// Example: run(" Bigger ", "10", "5") looks up bigger and returns true, because 10 >
			// 5. An unknown name, or a value that parseInt rejects, ends in a caught exception and
			// false.
			result = (Boolean)md.invoke(this, new Object[]{pv,rv});
		} catch (NoSuchMethodException | SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	
	/**
     * 判断是否大于
     */
	public static boolean bigger(String paramValue, String ruleValue) {
       
	   return Integer.parseInt(paramValue)>Integer.parseInt(ruleValue);
		
    }
	
	/**
     * 判断是否不等于
     */
	public static boolean notequal(String paramValue, String ruleValue) {
       
	   return Integer.parseInt(paramValue)!=Integer.parseInt(ruleValue);
		
    }
	
	/**
     * 判断是否等于
     */
	public static boolean equal(String paramValue, String ruleValue) {
       
	   return Integer.parseInt(paramValue)==Integer.parseInt(ruleValue);
		
    }

	 /**
     * 判断是否小于
     */
	public boolean lower(String paramValue, String ruleValue) {
       
	   return Integer.parseInt(paramValue)<Integer.parseInt(ruleValue);
		
    }
	
	/**
	 * Ignores the rule value; it is true only when the parameter value was not blank.
	 */
	public boolean notnull(String paramValue, String ruleValue) {
	       
		   return !StringUtils.isBlank(paramValue);
			
	}
	
}
