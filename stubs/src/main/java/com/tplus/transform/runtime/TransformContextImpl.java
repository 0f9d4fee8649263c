/* Stand-in for the flow runtime's run context: named properties handed to a flow. */
package com.tplus.transform.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

public class TransformContextImpl implements TransformContext {
	private final Map<String, Object> properties = new LinkedHashMap<>();

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public Map<String, Object> getProperties() {
		return properties;
	}
}
