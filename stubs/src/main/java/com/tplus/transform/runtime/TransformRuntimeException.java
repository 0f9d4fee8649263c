/* Stand-in for the flow runtime's unchecked exception, with its XML form. */
package com.tplus.transform.runtime;

public class TransformRuntimeException extends RuntimeException {
	public TransformRuntimeException(String message) {
		super(message);
	}

	public String toXMLString() {
		return "<TransformRuntimeException><message>" + getMessage() + "</message></TransformRuntimeException>";
	}
}
