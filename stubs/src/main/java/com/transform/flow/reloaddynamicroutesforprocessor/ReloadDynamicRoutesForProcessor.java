/* Stand-in for the flow ReloadDynamicRoutesForProcessor: registers the dynamic routes of the stand-in route data under the given processor, instance and context. */
package com.transform.flow.reloaddynamicroutesforprocessor;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;

public class ReloadDynamicRoutesForProcessor implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) {
		for (Object flow : new String[] { "InvokeRouteCreationForFile", "InvokeRouteCreationForResponse",
				"InvokeRouteCreationForPayment", "InvokeRouteCreationForInterface" }) {
			for (DataObject route : ((DataObject) standin.Json.data("routes")).getSection((String) flow)) {
				if (args[0].equals(route.getField("Processor"))) {
					standin.Rows.register(new Object[] { args[0], args[1], args[2], route.getField("RouteID"),
							route.getField("From"), route.getField("To"), String.valueOf(new java.util.Date()), "ACTIVE" });
				}
			}
		}
		return new Object[0];
	}
}
