/*
 * Holds process-wide static flags and a configuration map, and starts the client at most once.
 * starup resolves IMwClient through MwLocator and calls start under a lock, checking the flag both
 * outside and inside that lock. started becomes true only after start returns, so if start throws,
 * a later call tries again.
 */
package com.galnovex.cloud.mwclient;

import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.mwclient.itf.IMwClient;

import java.util.HashMap;
import java.util.Map;

public class MwClientStartUp {

	private static final Object lock = new Object();
	private static volatile boolean started = false;
	private static volatile boolean inited = false;
	private static volatile boolean springboot = false;
	/**
	 * A plain HashMap: the getter returns the live map, and the setter swaps in the caller's map
	 * itself.
	 */
	private static Map<String,String> CONFING_ATTRIBUTE = new HashMap<String, String>(10);

	public static void starup() throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		if (!started) {
			synchronized (lock) {
				if (!started) {
					MwLocator.lookup(IMwClient.class).start();
					started = true;
				}
			}
		}
	}
	
	public static boolean getstatus() {
		return started;
	}
	public static boolean isInited() {
		return inited;
	}


	public static void setInited(boolean inited) {
		MwClientStartUp.inited = inited;
	}


	public static boolean isSpringboot() {
		return springboot;
	}


	public static void setSpringboot(boolean springboot) {
		MwClientStartUp.springboot = springboot;
	}


	public static Map<String, String> getCONFING_ATTRIBUTE() {
		return CONFING_ATTRIBUTE;
	}


	public static void setCONFING_ATTRIBUTE(Map<String, String> configAttribute) {
		CONFING_ATTRIBUTE = configAttribute;
	}

	
	

}
