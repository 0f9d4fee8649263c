/*
 * Keeps one process-wide registry of named caches, each tagged with an entity name, and offers
 * static helpers that fetch or store DataObjectSection values under one, two or three string keys.
 * A cache is created at DEFAULT_SIZE the first time its name is used for a get or put. Keys of two
 * or three parts are wrapped in SimpleKey so that equal key lists match. evict clears every cache
 * tagged with an entity, and dump prints each cache's statistics.
 */
package com.fentania.volante.cache;

import com.tplus.transform.runtime.DataObjectSection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CacheManager {
	static CacheManager cacheManager = new CacheManager();
	Map<String,Cache> cacheMap = new HashMap<String,Cache>();
	public static final int DEFAULT_SIZE = 1000;
	
	public static CacheManager getCacheManager() {
		return cacheManager;
	}

	/**
	 * Unlike getOrCreateCache, this returns null for an unknown name and takes no lock.
	 */
	public Cache getCache(String name) {
		return cacheMap.get(name);
	}
	
	/**
	 * The entity name is used only when the cache is first created. A later call with the same
	 * cache name but a different entity name gets the existing cache, which evict still groups
	 * under its first entity.
	 */
	public synchronized Cache getOrCreateCache(String entityName, String name) {
		Cache retObj = cacheMap.get(name);
		if (retObj == null) {
			retObj = new Cache(entityName, name, DEFAULT_SIZE);
			cacheMap.put(name, retObj);
		}
		return retObj;
	}

	private synchronized void evictEntity(String entityName) {
		Iterator<Cache> it = cacheMap.values().iterator();
		while (it.hasNext()) {
			Cache c = it.next();
			if (c.getEntityName().equals(entityName)) {
				c.evict();
			}
		}
	}

	public final synchronized void dumpStats() {
		Iterator<Cache> it = cacheMap.values().iterator();
		while (it.hasNext()) {
			Cache c = it.next();
			c.dumpStats();
		}
	}
	
	/***
	 * getCacheValue returns null when nothing is cached for the key; the caller
	 * then loads the value itself and stores it with putCacheValue.
	 * evict(entityName) clears every cache that belongs to that entity.
	 */
	

    public static DataObjectSection getCacheValue(String entityName, String cacheName, String key) {
		// A single key is stored as the plain string, not wrapped in SimpleKey, so it never
		// matches entries made by the two- or three-key overloads.
		Cache cache = getCacheManager().getOrCreateCache(entityName, cacheName);
		return (DataObjectSection)cache.get(key);
	}

    public static DataObjectSection getCacheValue(String entityName, String cacheName, String key1, String key2) {
    	return (DataObjectSection) getCacheValueImpl(entityName, cacheName, key1, key2);
	}
    
    public static DataObjectSection getCacheValue(String entityName, String cacheName, String key1, String key2, String key3) {
    	return (DataObjectSection) getCacheValueImpl(entityName, cacheName, key1, key2, key3);
	}

	public static void putCacheValue(String entityName, String cacheName, String key, DataObjectSection value) {
		Cache cache = getCacheManager().getOrCreateCache(entityName, cacheName);
		cache.put(key, value);
	}
    
	public static void putCacheValue(String entityName, String cacheName, String key1, String  key2, DataObjectSection value) {
		putCacheValueImpl(entityName, cacheName, value, key1, key2);
	}
    
	public static void putCacheValue(String entityName, String cacheName, String key1, String  key2, String key3, DataObjectSection value) {
		putCacheValueImpl(entityName, cacheName, value, key1, key2, key3);
	}
    
    public static final void evict(String entityName) {
    	getCacheManager().evictEntity(entityName); 
    }
	
    public static final void dump() {
    	getCacheManager().dumpStats(); 
    }

    /**
     * The varargs array becomes the SimpleKey, so a lookup with ("a", "b") finds a value put with
     * the same strings in the same order but not one put with ("b", "a").
     */
    static Object getCacheValueImpl(String entityName, String cacheName, Object... keys) {
    	SimpleKey key = new SimpleKey(keys);
		Cache cache = getCacheManager().getOrCreateCache(entityName, cacheName);
		return cache.get(key);
	}
    
    static void putCacheValueImpl(String entityName, String cacheName, Object value, Object... keys) {
    	SimpleKey key = new SimpleKey(keys);
		Cache cache = getCacheManager().getOrCreateCache(entityName, cacheName);
		cache.put(key, value);
	}
    
}
