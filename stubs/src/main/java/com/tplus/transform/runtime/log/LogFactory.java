/* Stand-in for the flow runtime's log factory of runtime logs ("volante.runtime" and below). */
package com.tplus.transform.runtime.log;

import com.tplus.transform.util.log.Log;

public class LogFactory {
	public static Log getRuntimeLog() {
		return com.tplus.transform.util.log.LogFactory.getLog("volante.runtime");
	}

	public static Log getRuntimeLog(String name) {
		return com.tplus.transform.util.log.LogFactory.getLog("volante.runtime." + name);
	}
}
