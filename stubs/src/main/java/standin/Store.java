/*
 * Stand-in for the flow runtime's database: one in-memory store shared by the stand-in flows and
 * persistence managers. Records are kept by name in the order they were added; values by key.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Store {
	private static final Map<String, List<Object>> RECORDS = new ConcurrentHashMap<>();
	private static final Map<String, Object> VALUES = new ConcurrentHashMap<>();

	private Store() {
	}

	public static void add(String name, Object record) {
		List<Object> list = RECORDS.computeIfAbsent(name, k -> new ArrayList<>());
		synchronized (list) {
			list.add(record);
		}
	}

	public static List<Object> records(String name) {
		List<Object> list = RECORDS.getOrDefault(name, new ArrayList<>());
		synchronized (list) {
			return new ArrayList<>(list);
		}
	}

	public static Object last(String name) {
		List<Object> list = records(name);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	public static void put(String key, Object value) {
		if (value == null) {
			VALUES.remove(key);
		} else {
			VALUES.put(key, value);
		}
	}

	public static Object get(String key) {
		return VALUES.get(key);
	}

	public static void clear() {
		RECORDS.clear();
		VALUES.clear();
	}
}
