/* Stand-in for the flow runtime's lookup of flows by name. */
package com.tplus.transform.runtime;

import javax.naming.NamingException;

public interface LookupContext {
	MessageFlow lookupMessageFlow(String name) throws NamingException;
}
