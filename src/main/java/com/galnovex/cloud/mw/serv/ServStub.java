package com.galnovex.cloud.mw.serv;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 描述：存根信息类
 */
public class ServStub {
	
	private static final Map<String, ServProxy> singleton_class = new ConcurrentHashMap<String, ServProxy>(100);
	
	private Class<?> itf;//服务类
	private ServStruct struct;//服务注解类
	public ServStub(Class<?> itf, ServStruct struct) {
		this.itf = itf;
		this.struct = struct;
	}
	/**
	 * With singleton set, one instance per class name is reused across calls. Otherwise each call
	 * builds a new instance through the no-arg constructor.
	 */
	public Object createProxy() throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		/**
		 * 单例构造
		 */
		ServProxy proxy = null;
		if(struct.singleton){
			String classname = struct.getImpl();
			ServProxy singleproxy = singleton_class.get(classname);
			if(null==singleproxy){
	            Object target = ServFactory.loader.loadClass(struct.getImpl()).newInstance();
		        proxy = new ServProxy(target);
	        	// a concurrent first lookup may have put its instance first: that one stays the singleton
	        	singleproxy = singleton_class.putIfAbsent(classname, proxy);
	        	if(null!=singleproxy){
	        		proxy = singleproxy;
	        	}
			}else{
				proxy = singleproxy;
			}
		}else{
			Object target = ServFactory.loader.loadClass(struct.getImpl()).newInstance();
	        proxy = new ServProxy(target);
		}
        // A singleton's proxy is shared per class name through ServProxy's cache.
        return proxy.createProxy(itf,struct);
	}

}
