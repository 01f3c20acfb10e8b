/*
 * Builds and caches one ServStub per service interface name from that interface's @Implement
 * annotation. A static initializer sets the shared class loader that ServStub uses to load
 * implementation classes. If that loader cannot be obtained, class initialization fails and no
 * lookup can succeed.
 */
package com.galnovex.cloud.mw.serv;

import com.galnovex.cloud.iceberg.JarLauncher;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 描述：生成 stub
 */
public class ServFactory {
	private static final Map<String, ServStub> SERV_MAP = new ConcurrentHashMap<String, ServStub>(100);
	public static ClassLoader loader = null;

    static {
    	JarLauncher jl = new JarLauncher();
		ClassLoader libsLoader;
		try {
			libsLoader = jl.getLibsLoader();
		} catch (Exception e) {
			throw new RuntimeException("LaunchedURLClassLoader init failed");
		}
    	loader = libsLoader;
    }

    public static ServStub getMeta(Class<?> itf) {
	   String name = itf.getName();
	   ServStub stub = SERV_MAP.get(name);
	   if(stub==null){
		   // Re-reading the map under the interface's lock keeps concurrent first lookups from
		   // each creating and storing a stub.
		   synchronized(itf){
			   if((stub = SERV_MAP.get(name))==null){
				 Implement impl = itf.getAnnotation(Implement.class);
				 // Interfaces lacking @Implement are rejected here rather than returning null.
				 if(impl==null){
                     throw new IllegalArgumentException("can't find annoation '"+Implement.class.getName()+"' in  "+name);
				 }
				 stub = new ServStub(itf, new ServStruct(impl));
				 SERV_MAP.put(name, stub);
			   }
		   }
	   }
	   return stub;
    }
}
