/* Stand-in for the flow PublishCompletedRouteLogAudit: stores the completion of a scheduled route run. */
package com.transform.flow.publishcompletedroutelogaudit;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;

public class PublishCompletedRouteLogAudit implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) {
		standin.Store.add("PublishCompletedRouteLogAudit", standin.Rows.of(new String[] { "InstanceID", "Processor",
				"ScheduledRoute", "StartedOn", "ExceptionFlag", "ExceptionMessage", "StackTrace" }, args));
		return new Object[0];
	}
}
