/* Stand-in for the flow runtime's run context: named properties handed to a flow. */
package com.tplus.transform.runtime;

import java.util.Map;

public interface TransformContext {
	Object getProperty(String name);

	void setProperty(String name, Object value);

	Map<String, Object> getProperties();
}
