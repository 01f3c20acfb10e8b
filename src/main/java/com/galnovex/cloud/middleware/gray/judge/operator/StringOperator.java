/*
 * Evaluates string gray rules: run lowercases and trims the operator and both values, then
 * reflectively calls the public static method of this class whose name equals the operator,
 * passing a null receiver. Comparisons are therefore case-insensitive and ignore surrounding
 * spaces.
 */
package com.galnovex.cloud.middleware.gray.judge.operator;

import com.galnovex.cloud.utils.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StringOperator implements GrayRuleOperatorItf {

	public static volatile StringOperator instance;

	
	public static StringOperator getInstance(){
		if(instance!=null) return instance;
		synchronized(StringOperator.class){
			if(instance!=null) return instance;
			instance = new StringOperator();
		}
		return instance;
	}
	
	
	@Override
	public boolean run(String operator,String paramValue, String ruleValue) {

       if(operator==null) return false;
		
		boolean result=false;
		
		String op = operator.toLowerCase().trim();
		
		String pv=null;
		String rv=null;
		
		// A blank value becomes null; contains, startwith and endwith then throw, and so does
		// equal when the parameter value is null.
		if(!StringUtils.isBlank(paramValue)){		
			pv = paramValue.toLowerCase().trim();
		}
		
		if(!StringUtils.isBlank(ruleValue)){		
			rv = ruleValue.toLowerCase().trim();
		}
		
		try {
			// 操作名即本类中同名静态方法,通过反射调用
			Method md = StringOperator.class.getMethod(op, new Class[]{String.class,String.class});
			// Example: startWith on "Beijing-01" with rule " BEI " compares "beijing-01" with
			// "bei" and gives true. Exceptions from the lookup or the call are printed and leave
			// the result false.
			result = (Boolean)md.invoke(null, new Object[]{pv,rv});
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
     * 判断是否包含
     */
	public static boolean contains(String paramValue, String ruleValue) {
	       
		   return paramValue.contains(ruleValue);
			
    }
	
	 /**
     * 判断是否等于
     */
	public static boolean equal(String paramValue, String ruleValue) {
	       
		   return paramValue.equals(ruleValue);
			
    }
	
	/**
	 * 判断是否以规则值为前缀
	 */
	public static boolean startwith(String paramValue, String ruleValue) {
	       
		   return paramValue.startsWith(ruleValue);
			
    }
	
	/**
	 * 判断是否以规则值为后缀
	 */
	public static boolean endwith(String paramValue, String ruleValue) {
	       
		   return paramValue.endsWith(ruleValue);
			
    }

}
