/*
 * Describes one remote interface and builds the string keys that identify it. Its fields are
 * filled either by setters or from the RemoteCall annotation on the interface class. getKey and
 * getAliasKey both go through sign, so the two keys differ only in their last part, the class name
 * or the alias.
 */
package com.galnovex.cloud.bean;

import com.galnovex.cloud.middleware.rpc.RemoteCall;

/**
 * 远程调用信息
 *     <br>appCode、nameSpace 取自 RemoteCall 注解的 value，形如 appCode@nameSpace
 *     <br>nameSpace 缺省取系统属性 'default.namespace' 或缺省值 c87e2267-1001-4c70-bb2a-ab41f3b81aa3
 *     <br>className 接口类全名
 * @see com.galnovex.cloud.bean.RemoteCallInfo#sign
 */
public class RemoteCallInfo {
    
	String appCode;
	/**
	 * Takes the system property when it is set, and a fixed default otherwise; the annotation or
	 * setNameSpace can replace it later.
	 */
	String nameSpace = System.getProperty("default.namespace","c87e2267-1001-4c70-bb2a-ab41f3b81aa3" );

	String alias;
	String version;
	String className;
	
	public RemoteCallInfo(){}
	
	/**
	 * The class must carry RemoteCall; without it rpcinfo is null and the value call throws. A
	 * value of "order@ns1" gives appCode "order" and nameSpace "ns1". A value of "order" keeps the
	 * default nameSpace. A value with three or more parts also keeps the default and uses only the
	 * first part as appCode.
	 */
	public RemoteCallInfo(Class<?> cls ){
		
		RemoteCall rpcinfo =  cls.getAnnotation(RemoteCall.class);
		String[] parts = rpcinfo.value().split("@");
		appCode = parts[0];
		if( parts.length == 2 ){
		    nameSpace = parts[1];
		}
		
		className = cls.getName();
		alias = rpcinfo.alias();
		version = rpcinfo.version();
	}
	
	
	public String getKey() {
	    return  sign(appCode,nameSpace, className );
    }
	
	public String getAliasKey() {
        return  sign(appCode,nameSpace, alias );
    }
	
	
	/**
	 * For example, sign("order", "ns1", "a.B") gives "order@ns1:a.B".
	 */
	public static String sign(String appCode, String nameSpace, String classNameOrAlias ){
		return appCode + "@" + nameSpace + ":" + classNameOrAlias;
	}
	
	public String getAppUniqName(){
		return appCode + "@" + nameSpace;
	}
	
    /**
     * Uses the same parts as getAppUniqName but joins them with a hyphen, giving "order-ns1".
     */
    public String getAppQName() {
        return appCode + "-" + nameSpace;
    } 
	
	public String getAppCode() {
		return appCode;
	}
	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}
	public String getNameSpace() {
		return nameSpace;
	}
	/**
	 * Null or empty input is ignored, so the current namespace stays.
	 */
	public void setNameSpace(String nameSpace) {
		if( nameSpace != null && nameSpace.length() > 0 ){
		    this.nameSpace = nameSpace;
		}
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias; 
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	
	/**
	 * Returns null when the class cannot be loaded, so callers must check the result.
	 */
	public Class<?> getInterface(){
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
	

}
