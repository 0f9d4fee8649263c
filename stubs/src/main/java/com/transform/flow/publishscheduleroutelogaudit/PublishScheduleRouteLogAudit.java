/* Stand-in for the flow PublishScheduleRouteLogAudit: stores the start of a scheduled route run and answers its start time. */
package com.transform.flow.publishscheduleroutelogaudit;

import java.util.Date;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;

public class PublishScheduleRouteLogAudit implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) {
		Date startedOn = new Date();
		standin.Store.add("PublishScheduleRouteLogAudit", standin.Rows.of(new String[] { "InstanceID", "Processor",
				"ScheduledRoute", "StartedOn" }, new Object[] { args[0], args[1], args[2], startedOn }));
		return new Object[] { startedOn };
	}
}
