package com.galnovex.cloud.mw.serv;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 描述：动态代理
 */
public class ServProxy implements InvocationHandler {
	
	/**
	 * Proxies of singletons are cached by implementing class name. A later call for the same name
	 * gets the first proxy, backed by the first handler's target; any other lookup gets a proxy of
	 * its own new instance.
	 */
	private static final Map<String, Object> class_handler = new ConcurrentHashMap<String, Object>(100);
	
	private Object target;
    public ServProxy(Object target) {
        this.target = target;
    }
    
    public Object createProxy(Class<?> itf,ServStruct struct) throws IllegalArgumentException, ClassNotFoundException {
    	Object proxy = null;
    	String classname = struct.getImpl();
    	Object cachedProxy = struct.singleton ? class_handler.get(classname) : null;
    	if(null==cachedProxy){
	    	// The proxy is defined through ServFactory.loader and implements only the requested
	    	// interface.
	    	proxy = Proxy.newProxyInstance(ServFactory.loader,new Class[] {itf}, this);
	    	if(struct.singleton){
	    		class_handler.put(classname, proxy);
	    	}
    	}else{
    		proxy = cachedProxy;
    	}
    	return proxy;
    }

    //实现proxy的方法
    @Override
    public Object invoke( Object proxy, Method method, Object[] args) throws Throwable {
    	// Every call is forwarded reflectively to the target. Exceptions from the target reach the
    	// caller as the target threw them.
    	try {
    		return method.invoke(target, args);
    	} catch (InvocationTargetException e) {
    		throw e.getTargetException();
    	}
    }
}
