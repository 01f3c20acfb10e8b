package com.galnovex.cloud.middleware;

import java.util.Map;

/**
 * A named source of settings. getMap gives the live map, so writes reach the source.
 */
class PropertyMap {

	private Map<String, Object> map;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	PropertyMap(String name, Map map) {
		this.map = map;
	}

	Map<String, Object> getMap() {
		return map;
	}

	Object getProperty(String key) {
		return map.get(key);
	}
}
