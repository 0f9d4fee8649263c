/* Stand-in for the flow runtime's checked exception (the runtime can't be had here). */
package com.tplus.transform.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

public class TransformException extends Exception {
	private final Map<String, Object> properties = new LinkedHashMap<>();

	public TransformException() {
	}

	/** One error for several: their messages joined, each kept as a suppressed exception. */
	public TransformException(java.util.List<Exception> exceptions) {
		super(exceptions.stream().map(Throwable::getMessage).collect(java.util.stream.Collectors.joining("; ")));
		exceptions.forEach(this::addSuppressed);
	}

	public TransformException(String message) {
		super(message);
	}

	public TransformException(String message, Throwable cause) {
		super(message, cause);
	}

	public TransformException(Throwable cause) {
		super(cause);
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public String toXMLString() {
		StringBuilder sb = new StringBuilder("<TransformException><message>").append(getMessage()).append("</message>");
		properties.forEach((k, v) -> sb.append("<property name=\"").append(k).append("\">").append(v).append("</property>"));
		return sb.append("</TransformException>").toString();
	}
}
