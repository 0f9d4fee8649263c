/* Stand-in for the flow InvokeRouteCreationForPayment: hands the routes of standin/routes.json under its name to the Camel context manager it is given. */
package com.transform.flow.invokeroutecreationforpayment;

import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;

public class InvokeRouteCreationForPayment implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		try {
			standin.Rows.createRoutes(args[0], "InvokeRouteCreationForPayment");
		} catch (Exception e) {
			throw new TransformException("Cannot create routes", e);
		}
		return new Object[0];
	}
}
