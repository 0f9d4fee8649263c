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

	public String toXMLString() {
		return "<TransformException><Message>" + getMessage() + "</Message></TransformException>";
	}
}
