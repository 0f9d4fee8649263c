/* Stand-in for the flow runtime's cache functions: the named caches of the process, made on first use. */
package com.tplus.transform.runtime.cache.jsrcache;

import java.util.concurrent.ConcurrentHashMap;

import com.tplus.transform.runtime.cache.Map;

public class CacheFunctions {
	private static final ConcurrentHashMap<String, Map> CACHES = new ConcurrentHashMap<>();

	public static Map getCache(String name) {
		return CACHES.computeIfAbsent(name, k -> new Map());
	}
}
