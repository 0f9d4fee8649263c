/* Stand-in for the flow runtime's list helpers (the members the project calls). */
package com.tplus.transform.util;

import java.util.List;

public final class ListUtil {
	private ListUtil() {
	}

	/** The elements joined by commas, "" for an empty list. */
	public static String toCSV(List<String> list) {
		return String.join(",", list);
	}
}
