/* Stand-in for the flow runtime's REST server operation: a path (with {name} segments), a method and the flow it runs. */
package com.tplus.transform.runtime.rest.server;

import java.util.LinkedHashMap;
import java.util.Map;

public class RestServerOperation {
	private final String fullPath;
	private final String method;
	private final String messageFlow;
	private final String description;

	public RestServerOperation(String fullPath, String method, String messageFlow, String description) {
		this.fullPath = fullPath;
		this.method = method;
		this.messageFlow = messageFlow;
		this.description = description;
	}

	public String getFullPath() {
		return fullPath;
	}

	public String getMethod() {
		return method;
	}

	public String getMessageFlow() {
		return messageFlow;
	}

	public String getDescription() {
		return description;
	}

	/** The values of the path's {name} segments by name when method and path match; else null. */
	public Map<String, String> match(String method, String path) {
		String[] want = fullPath.split("/");
		String[] got = path.split("/");
		if (!this.method.equalsIgnoreCase(method) || want.length != got.length) {
			return null;
		}
		Map<String, String> params = new LinkedHashMap<>();
		for (int i = 0; i < want.length; i++) {
			if (want[i].startsWith("{") && want[i].endsWith("}")) {
				params.put(want[i].substring(1, want[i].length() - 1), got[i]);
			} else if (!want[i].equals(got[i])) {
				return null;
			}
		}
		return params;
	}

	public String toString() {
		return method + " " + fullPath + " (" + messageFlow + ")";
	}
}
