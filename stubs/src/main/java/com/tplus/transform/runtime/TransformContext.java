/* Stand-in for the flow runtime's run context: named properties handed to a flow. */
package com.tplus.transform.runtime;

import java.util.Map;

public interface TransformContext {
	Object getProperty(String name);

	/** The property, or the default when it is not set. */
	default Object getProperty(String name, Object defaultValue) {
		Object value = getProperty(name);
		return value == null ? defaultValue : value;
	}

	void setProperty(String name, Object value);

	Map<String, Object> getProperties();
}
