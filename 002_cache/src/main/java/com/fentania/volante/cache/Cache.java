/*
 * Stores up to maxSize entries in a least-recently-used map, which drops the least recently used
 * entry when full, and counts lookups and hits so dumpStats can print a hit rate.
 */
package com.fentania.volante.cache;

import org.apache.commons.collections.map.LRUMap;

public class Cache {

	private String entityName;
	private int maxSize;
	private String name;
	LRUMap lruMap;
	private int calls;
	private int hits;

	public Cache(String entityName, String name, int maxSize) {
		super();
		this.entityName = entityName;
		this.maxSize = maxSize;
		lruMap = new LRUMap(maxSize);
		this.name = name;
	}

	public String getEntityName() {
		return entityName;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public String getName() {
		return name;
	}

	public synchronized void put(Object key, Object value) {
		lruMap.put(key, value);
	}
	
	public synchronized Object get(final Object o) {
		calls++;
		// A key mapped to null still counts as a hit and returns null, the same result as a miss.
		if (lruMap.containsKey(o)) {
			Object retObj = lruMap.get(o);
			hits++;
			return retObj;
		} else {
			return null;
		}
	}
	
	public synchronized void evict() {
		lruMap.clear();
	}

	public void dumpStats() {
		// The rate is an integer percent rounded down, so 3 hits in 7 calls gives 42, and zero
		// calls gives 0 without dividing.
		int hitRate = calls == 0 ? 0 : hits * 100 / calls;
		System.out.println("Cache " + name + ",  calls=" + calls + ", hits = " + hits + ", hitRate = " + hitRate + "%");
	}
}
