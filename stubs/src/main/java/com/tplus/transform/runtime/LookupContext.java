/* Stand-in for the flow runtime's lookup of flows and persistence managers by name. */
package com.tplus.transform.runtime;

import javax.naming.NamingException;

public interface LookupContext {
	MessageFlow lookupMessageFlow(String name) throws NamingException;

	PersistenceManager lookupPersistenceManager(String name) throws NamingException;
}
