/* Stand-in for the flow runtime's REST service definitions: the operations one REST servlet serves. */
package com.tplus.transform.runtime.rest.server;

import java.util.List;

public class RestServerServiceDefs {
	private final String name;
	private final List<RestServerOperation> operations;

	public RestServerServiceDefs(String name, List<RestServerOperation> operations) {
		this.name = name;
		this.operations = operations;
	}

	public String getName() {
		return name;
	}

	public List<RestServerOperation> getOperations() {
		return operations;
	}
}
