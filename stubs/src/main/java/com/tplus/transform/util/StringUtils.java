/* Stand-in for the flow runtime's string helpers (the members the project calls). */
package com.tplus.transform.util;

import java.util.ArrayList;
import java.util.List;

public final class StringUtils {
	private StringUtils() {
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isNotEmpty(String s) {
		return s != null && !s.isEmpty();
	}

	/** Splits on any of the separator characters; empty tokens are dropped. */
	public static String[] split(String s, String separators) {
		List<String> tokens = new ArrayList<>();
		java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(s, separators);
		while (tokenizer.hasMoreTokens()) {
			tokens.add(tokenizer.nextToken());
		}
		return tokens.toArray(new String[0]);
	}
}
