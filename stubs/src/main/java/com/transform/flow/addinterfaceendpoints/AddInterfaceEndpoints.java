/* Stand-in for the flow AddInterfaceEndpoints: hands the endpoints of the interface named by its second argument (standin/endpoints.json) to the interface registries. */
package com.transform.flow.addinterfaceendpoints;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

public class AddInterfaceEndpoints implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		try {
			return new Object[] { standin.Endpoints.load("Interfaces", (String) args[1], "datasetmanagers.DefaultInterfaceDataSetManager", "endpointassociates.ConditionalInterfaceEndpoints") };
		} catch (Exception e) {
			throw new TransformException("AddInterfaceEndpoints failed", e);
		}
	}
}
