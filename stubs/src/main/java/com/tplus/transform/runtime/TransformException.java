/* Stand-in for the flow runtime's checked exception (the runtime can't be had here). */
package com.tplus.transform.runtime;

public class TransformException extends Exception {
	public TransformException() {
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

	/** The runtime's XML form of the error: its class and message. */
	public String toXMLString() {
		return "<TransformException><Class>" + getClass().getName() + "</Class><Message>" + getMessage()
				+ "</Message></TransformException>";
	}
}
