/* Stand-in for the flow GetAllMOPs: hands the MOP endpoints of standin/endpoints.json to the output registries and returns the MOP names. */
package com.transform.flow.getallmops;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

public class GetAllMOPs implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		try {
			return new Object[] { standin.Endpoints.load("MOPs", null, "endpointassociates.OutputEndpoints", "endpointassociates.ConditionalOutputEndpoints") };
		} catch (Exception e) {
			throw new TransformException("GetAllMOPs failed", e);
		}
	}
}
