/*
 * Stand-in for the flow runtime's lookup: the flow "Name" is the class
 * com.transform.flow.<name in lower case, non-identifier characters dropped>.<Name>, with any
 * character that can't stand in a class name dropped there too; the persistence manager "Name" is
 * the class com.transform.internal.<lower case name>.<Name> in the same way.
 */
package com.tplus.transform.runtime;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

public class LookupContextFactory {
	private static final LookupContext CONTEXT = new LookupContext() {
		public MessageFlow lookupMessageFlow(String name) throws NamingException {
			return (MessageFlow) newInstance(className("com.transform.flow", name), name);
		}

		public PersistenceManager lookupPersistenceManager(String name) throws NamingException {
			return (PersistenceManager) newInstance(className("com.transform.internal", name), name);
		}
	};

	public static LookupContext getLookupContext() {
		return CONTEXT;
	}

	static String className(String pkg, String name) {
		String simple = name.replaceAll("[^A-Za-z0-9_$]", "");
		return pkg + "." + simple.toLowerCase() + "." + simple;
	}

	static Object newInstance(String className, String name) throws NamingException {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			NamingException ne = new NameNotFoundException(name);
			ne.setRootCause(e);
			throw ne;
		}
	}
}
