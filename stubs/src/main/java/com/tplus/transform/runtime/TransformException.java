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

	/** The error as XML: its message and, when there is one, its cause. */
	public String toXMLString() {
		String message = String.valueOf(getMessage()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<TransformException><Message>" + message + "</Message>"
				+ (getCause() != null ? "<Cause>" + getCause().getClass().getName() + "</Cause>" : "") + "</TransformException>";
	}
}
