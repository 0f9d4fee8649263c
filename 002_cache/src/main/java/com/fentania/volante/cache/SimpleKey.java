/*
 * Wraps an array of key parts so that keys compare and hash by their contents, element by element
 * and in order. This lets composite keys work in hash-based maps.
 */
package com.fentania.volante.cache;

import java.io.Serializable;
import java.util.Arrays;

@SuppressWarnings("serial")
public class SimpleKey implements Serializable {
	
	Object[] keys;

	public SimpleKey(Object[] keys) {
		this.keys = keys;
	}

	@Override
	public boolean equals(Object othObj) {
		if (othObj instanceof SimpleKey) {
			SimpleKey theirObj = (SimpleKey) othObj;
			return Arrays.deepEquals(keys, theirObj.keys);
		} else {
			return false;
		}

	}

	@Override
	public int hashCode() {
		return Arrays.deepHashCode(keys);
	}

	
}
