/* Stand-in for the flow GetAllPSAs: hands the PSA endpoints of standin/endpoints.json to the ACK registries and returns the PSA codes. */
package com.transform.flow.getallpsas;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

public class GetAllPSAs implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		try {
			return new Object[] { standin.Endpoints.load("PSAs", null, "endpointassociates.ACKEndpoints", "endpointassociates.ConditionalACKEndpoints") };
		} catch (Exception e) {
			throw new TransformException("GetAllPSAs failed", e);
		}
	}
}
