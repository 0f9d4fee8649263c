/* Stand-in for the flow runtime's exception helper: the stack trace of an exception as text. */
package com.tplus.transform.lang;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {
	public static String toTraceString(Throwable t) {
		StringWriter out = new StringWriter();
		t.printStackTrace(new PrintWriter(out));
		return out.toString();
	}
}
