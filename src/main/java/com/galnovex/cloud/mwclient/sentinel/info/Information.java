/*
 * getEntryInfo returns the info text of the named entry from EntryManager, or an empty string when
 * none exists. The other methods only return fixed success messages.
 */
package com.galnovex.cloud.mwclient.sentinel.info;

import com.galnovex.cloud.mwclient.sentinel.EntryManager;
import com.galnovex.cloud.mwclient.sentinel.model.Entry;

public class Information {
	public String getEntryInfo(String request) {
		Entry entry = EntryManager.getEntry(request);
		if (entry != null) {
			return entry.info() ;
		}
		return "";
	}
	public String start() {
		return "start success";
	}
	
	public String end() {
		return "end success" ;
	}
	
	public String reload() {
		return "reload success";
	}
}
