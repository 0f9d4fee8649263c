/* Stand-in for the flow PersistFailureExchangeDetails: stores a failed exchange or a logged event. */
package com.transform.flow.persistfailureexchangedetails;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;

public class PersistFailureExchangeDetails implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) {
		standin.Store.add("PersistFailureExchangeDetails", standin.Rows.of(new String[] { "Processor", "Event",
				"TimeStamp", "RouteID", "ExchangeID", "MessageHeaders", "Body", "StackTrace", "Status" }, args));
		return new Object[0];
	}
}
