/* Stand-in for the flow runtime's result of a run: the output and the errors raised. */
package com.tplus.transform.runtime;

import java.util.List;

public class Result {
	private final Object output;
	private final List<Exception> exceptions;

	public Result(Object output, List<Exception> exceptions) {
		this.output = output;
		this.exceptions = exceptions;
	}

	public Object getOutput() {
		return output;
	}

	public List<Exception> getExceptions() {
		return exceptions;
	}
}
