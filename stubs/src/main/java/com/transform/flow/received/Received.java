/* Stand-in for the flow Received: stores the raw message a route delivers to it. */
package com.transform.flow.received;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;

public class Received implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) {
		standin.Store.add("Received", args[0]);
		return new Object[0];
	}
}
