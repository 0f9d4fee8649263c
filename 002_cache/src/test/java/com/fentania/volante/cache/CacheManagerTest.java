/*
 * Tests the cache through CacheManager's static methods called by name via Invoker, with string
 * arguments, and one direct test of Cache's least-recently-used eviction.
 */
package com.fentania.volante.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.TransformContextImpl;

import standin.Invoker;

class CacheManagerTest {
	static final String CM = CacheManager.class.getName();

	/**
	 * Builds "<CacheManager class>#method" and gives each call a new TransformContextImpl.
	 */
	static Object call(String method, String... args) throws Exception {
		return Invoker.invoke(CM + "#" + method, args, new TransformContextImpl());
	}

	@Test
	void putGetEvictAndDumpFromTheInvoker() throws Exception {
		// One entity and cache hold three separate entries for one, two and three keys; each JSON
		// array comes back as a DataObjectSection whose first row carries partyName.
		call("putCacheValue", "PARTY", "partyCache", "P1", "[{\"partyName\":\"Bank A\"}]");
		call("putCacheValue", "PARTY", "partyCache", "P1", "EUR", "[{\"partyName\":\"Bank B\"}]");
		call("putCacheValue", "PARTY", "partyCache", "P1", "EUR", "D1", "[{\"partyName\":\"Bank C\"}]");
		assertEquals("Bank A", ((DataObjectSection) call("getCacheValue", "PARTY", "partyCache", "P1")).get(0).getField("partyName"));
		assertEquals("Bank B", ((DataObjectSection) call("getCacheValue", "PARTY", "partyCache", "P1", "EUR")).get(0).getField("partyName"));
		assertEquals("Bank C", ((DataObjectSection) call("getCacheValue", "PARTY", "partyCache", "P1", "EUR", "D1")).get(0).getField("partyName"));

		// dump prints to System.out, so output is captured here and the original stream is
		// restored in finally even if dump throws.
		PrintStream out = System.out;
		ByteArrayOutputStream dump = new ByteArrayOutputStream();
		System.setOut(new PrintStream(dump));
		try {
			call("dump");
		} finally {
			System.setOut(out);
		}
		// The three gets above all hit: calls=3, hits = 3, so the rate is 100%.
		assertEquals(true, dump.toString().contains("Cache partyCache,  calls=3, hits = 3, hitRate = 100%"));

		// Evicting by entity PARTY removes entries of every key length.
		call("evict", "PARTY");
		assertNull(call("getCacheValue", "PARTY", "partyCache", "P1"));
		assertNull(call("getCacheValue", "PARTY", "partyCache", "P1", "EUR", "D1"));
	}

	@Test
	void aValueIsReadOnlyWithTheKeysItWasStoredWith() throws Exception {
		// Keys count and keep their order: reading with fewer keys, with swapped keys or with an
		// extra "null" string all miss.
		call("putCacheValue", "ROLE", "roleCache", "R1", "EUR", "[{\"role\":\"x\"}]");
		assertNull(call("getCacheValue", "ROLE", "roleCache", "R1"));
		assertNull(call("getCacheValue", "ROLE", "roleCache", "EUR", "R1"));
		assertNull(call("getCacheValue", "ROLE", "roleCache", "R1", "EUR", "null"));
	}

	@Test
	void theLeastRecentlyUsedEntryIsDroppedWhenFull() {
		// Capacity 2: reading a makes b the least recently used, so putting c drops b and keeps a.
		Cache cache = new Cache("E", "small", 2);
		cache.put("a", 1);
		cache.put("b", 2);
		cache.get("a");
		cache.put("c", 3);
		assertEquals(1, cache.get("a"));
		assertNull(cache.get("b"));
	}
}
