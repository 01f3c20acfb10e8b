/*
 * Enters a named flow-control entry via Entry.enter, first building a new Entry when EntryManager
 * has none under that name.
 */
package com.galnovex.cloud.mwclient.sentinel;

import com.galnovex.cloud.mwclient.sentinel.model.Entry;

public class EntryFactory {
	public static void enter(String name) {
		Entry entry = null;
		if (EntryManager.getEntry(name) == null) {
			entry = new Entry(name);
		} else {
			entry = EntryManager.getEntry(name);
		}
		Entry.enter(name);

	}
}
