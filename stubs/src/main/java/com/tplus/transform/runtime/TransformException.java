/* Stand-in for the flow runtime's checked exception (the runtime can't be had here). */
package com.tplus.transform.runtime;

public class TransformException extends Exception {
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
}
