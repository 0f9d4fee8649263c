/* Stand-in for the flow runtime's formula functions: checks that a text parses as a date or a decimal. */
package com.tplus.transform.runtime.formula;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

public class FormatFunctions {
	public static boolean isDate(String value, String pattern) {
		if (value == null) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		return format.parse(value, position) != null && position.getIndex() == value.length();
	}

	public static boolean isBigDecimal(String value) {
		try {
			new BigDecimal(value.trim());
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}
}
