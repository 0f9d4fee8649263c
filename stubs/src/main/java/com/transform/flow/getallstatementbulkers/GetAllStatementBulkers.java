/* Stand-in for the flow GetAllStatementBulkers: hands the statement bulker endpoints of standin/endpoints.json to the output registries and returns their names. */
package com.transform.flow.getallstatementbulkers;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

public class GetAllStatementBulkers implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		try {
			return new Object[] { standin.Endpoints.load("StatementBulkers", null, "endpointassociates.OutputEndpoints", "endpointassociates.ConditionalOutputEndpoints") };
		} catch (Exception e) {
			throw new TransformException("GetAllStatementBulkers failed", e);
		}
	}
}
