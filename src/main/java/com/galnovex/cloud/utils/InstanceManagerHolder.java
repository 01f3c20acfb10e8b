/*
 * Static offline call forwarded to an InstanceManagerHolderItf obtained once from MwLocator.lookup
 * at class initialisation.
 */
package com.galnovex.cloud.utils;

import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.utils.itf.InstanceManagerHolderItf;

public class InstanceManagerHolder {
	private static InstanceManagerHolderItf toolsHolder = MwLocator.lookup(InstanceManagerHolderItf.class);
	public static void offline() {
		toolsHolder.offline();
	}
}
