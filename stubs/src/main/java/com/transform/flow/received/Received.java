/* Stand-in for the flow Received: stores the raw message a route delivers to it and prints it with its properties. */
package com.transform.flow.received;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.RawMessage;
import com.tplus.transform.runtime.TransformContext;

public class Received implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) {
		RawMessage raw = (RawMessage) args[0];
		StringBuilder properties = new StringBuilder();
		for (String name : raw.getPropertyNames()) {
			properties.append(' ').append(name).append('=').append(raw.getProperty(name));
		}
		System.out.println("Received " + raw + " with" + properties);
		standin.Store.add("Received", raw);
		return new Object[0];
	}
}
