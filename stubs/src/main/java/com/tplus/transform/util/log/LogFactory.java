/* Stand-in for the flow runtime's log factory. */
package com.tplus.transform.util.log;

public class LogFactory {
	public static Log getLog(String name) {
		return new Log(name);
	}

	public static Log getLog(Class<?> type) {
		return new Log(type.getName());
	}
}
